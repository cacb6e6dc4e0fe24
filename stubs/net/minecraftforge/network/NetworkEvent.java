// Stand-in for the Forge API so the mod can run here: the context a received message is handled in.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {

    public static class Context {

        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** Messages are already handled on the main thread here, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Nothing here warns about unhandled messages, so there is nothing to record. */
        public void setPacketHandled(boolean handled) {
        }

        /** The sending player of a client-to-server message; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }
    }
}
