/*
 * Sets up the mod's one play channel and sends on it. register() must run first: it creates the
 * channel, accepting a peer only when its protocol string equals "1". It then binds id 0 to the
 * snapshot message sent to clients and id 1 to the subscribe message sent to the server. sendTo
 * and sendToServer both use that static channel.
 */
package dev.ixbetor.lagclear.network;

import dev.ixbetor.lagclear.IxbetorLagClear;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's one network channel, yurusslagclear:main, and its two messages. */
public final class NetworkHandler {

    private static final String PROTOCOL = "1";

    /** Created by register() during common setup; null before that. */
    private static SimpleChannel channel;

    private NetworkHandler() {}

    public static void register() {
        channel = NetworkRegistry.newSimpleChannel(new ResourceLocation(IxbetorLagClear.MODID, "main"),
                () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
        // Each id must be registered the same way on both sides, since the id picks the decoder
        // for the incoming bytes.
        channel.registerMessage(0, PerfSnapshotPacket.class, PerfSnapshotPacket::encode,
                PerfSnapshotPacket::decode, PerfSnapshotPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        channel.registerMessage(1, HudSubscribePacket.class, HudSubscribePacket::encode,
                HudSubscribePacket::decode, HudSubscribePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static void sendTo(ServerPlayer player, Object packet) {
        channel.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendToServer(Object packet) {
        channel.sendToServer(packet);
    }
}
