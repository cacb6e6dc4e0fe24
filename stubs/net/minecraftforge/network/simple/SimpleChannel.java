// Stand-in for the Forge API so the mod can run here: encodes a message, decodes it on the other side and hands it to its handler.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import standin.StandInHost;

public class SimpleChannel {

    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        // The index and direction are ignored and messages are looked up by class, so a class
        // registered twice keeps its later handlers; Forge writes the index into each packet.
        messages.put(type, new Message<>(encoder, decoder, handler));
    }

    /** Only the client of this process is connected; a message for another player is printed. */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        if (target.target() == StandInHost.clientPlayer()) {
            deliver(message, new NetworkEvent.Context(null));
        } else {
            StandInHost.print("packet " + ((ServerPlayer) target.target()).name() + " on " + name + ": " + message);
        }
    }

    public void sendToServer(Object message) {
        ServerPlayer sender = StandInHost.clientPlayer();
        // With no client in the world the message is dropped.
        if (sender != null) {
            deliver(message, new NetworkEvent.Context(sender));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Message<M> type = (Message<M>) messages.get(message.getClass());
        if (type == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        type.encoder().accept(message, buf);
        type.handler().accept(type.decoder().apply(buf), () -> context);
    }
}
