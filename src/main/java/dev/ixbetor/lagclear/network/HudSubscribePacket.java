package dev.ixbetor.lagclear.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: the sending player asks for HUD snapshots, or stops asking. */
public record HudSubscribePacket(boolean subscribed) {

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(subscribed);
    }

    public static HudSubscribePacket decode(FriendlyByteBuf buf) {
        return new HudSubscribePacket(buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        ServerPlayer sender = context.get().getSender();
        // HudSync checks the sender's permission itself; without a sender there is nobody to
        // subscribe.
        if (sender != null) {
            context.get().enqueueWork(() -> HudSync.setSubscribed(sender, subscribed));
        }
        context.get().setPacketHandled(true);
    }
}
