package dev.ixbetor.lagclear.network;

import dev.ixbetor.lagclear.client.ClientPerfState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: the numbers the HUD shows, sent once a second to each subscriber. */
public record PerfSnapshotPacket(float tps, float mspt, int loadedChunks, int tickingChunks,
                                 int itemEntities, int totalEntities, int secondsUntilCleanup) {

    /** Fields are written and read back in declaration order. */
    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(tps);
        buf.writeFloat(mspt);
        buf.writeInt(loadedChunks);
        buf.writeInt(tickingChunks);
        buf.writeInt(itemEntities);
        buf.writeInt(totalEntities);
        buf.writeInt(secondsUntilCleanup);
    }

    public static PerfSnapshotPacket decode(FriendlyByteBuf buf) {
        return new PerfSnapshotPacket(buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt());
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        // Applied on the client's main thread, where the HUD reads the state.
        context.get().enqueueWork(() -> ClientPerfState.accept(this));
        context.get().setPacketHandled(true);
    }
}
