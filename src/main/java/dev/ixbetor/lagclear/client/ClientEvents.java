/*
 * Handles the client side of the performance HUD and chat filtering. Logging in clears the stored
 * snapshot and the HUD cache and starts a tick countdown; logging out clears them again and stops
 * it. On each client tick the config is reloaded if needed, and once the countdown reaches
 * SUBSCRIBE_DELAY_TICKS a HudSubscribePacket is sent if the HUD is enabled. The HUD is drawn after
 * the hotbar overlay, and a prefixed system chat message that repeats within one second is
 * cancelled.
 */
package dev.ixbetor.lagclear.client;

import dev.ixbetor.lagclear.IxbetorLagClear;
import dev.ixbetor.lagclear.config.Cfg;
import dev.ixbetor.lagclear.network.HudSubscribePacket;
import dev.ixbetor.lagclear.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side event handling: HUD overlay, chat de-duplication,
 * and the performance-snapshot subscription.
 */
@Mod.EventBusSubscriber(modid = IxbetorLagClear.MODID,
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEvents {

    /** Roughly two seconds at 20 ticks per second. */
    private static final int SUBSCRIBE_DELAY_TICKS = 40;

    /**
     * A value of -1 means no countdown is running; login sets it to 0, and the delay check sets it
     * back to -1, so the subscribe packet is sent at most once per join.
     */
    private static int ticksSinceJoin = -1;

    /**
     * Holds the formatting-stripped text and time of the last prefixed system message; logout
     * clears the key so a message from a previous session is never matched.
     */
    private static String lastChatKey;
    private static long lastChatMillis;

    private ClientEvents() {}

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Once the old server's snapshot is cleared, isFresh stays false and the HUD stays hidden
        // until a new packet arrives.
        ClientPerfState.reset();
        PerformanceHud.invalidate();
        ticksSinceJoin = 0;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientPerfState.reset();
        PerformanceHud.invalidate();
        ticksSinceJoin = -1;
        lastChatKey = null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The body runs only in the END phase, so it runs once per tick and not twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // The reload poll sits before the countdown guard, so it still runs when no countdown is
        // active.
        if (Cfg.pollClientReload()) {
            Cfg.bakeClient();
            PerformanceHud.invalidate();
        }

        if (ticksSinceJoin < 0) {
            return;
        }

        // Because of the pre-increment, the first END tick after login makes this 1, so the check
        // passes on the 40th tick; the countdown stops even if no packet is sent.
        if (++ticksSinceJoin == SUBSCRIBE_DELAY_TICKS) {
            ticksSinceJoin = -1;
            if (Cfg.hudEnabled && Minecraft.m_91087_().f_91074_ != null) {
                NetworkHandler.sendToServer(new HudSubscribePacket(true));
            }
        }
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // The HUD renders when either flag is set.
        if (!Cfg.clientOptimization && !Cfg.hudEnabled) {
            return;
        }
        // A Post event fires after every overlay; filtering to HOTBAR limits drawing to once per
        // GUI pass.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }

        PerformanceHud.render(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onChat(ClientChatReceivedEvent event) {
        if (!Cfg.clientOptimization || !Cfg.suppressDuplicateWarnings || !event.isSystem()) {
            return;
        }

        String text = stripFormatting(event.getMessage().getString());
        String prefix = stripFormatting(Cfg.chatPrefix);
        // An empty prefix would match every message, so it disables filtering.
        if (text.isEmpty() || prefix.isEmpty() || !text.startsWith(prefix)) {
            return;
        }

        long now = System.currentTimeMillis();
        // lastChatMillis is not updated on a cancel. A message repeated every 600 ms passes at 0,
        // is cancelled at 600, passes at 1200 and is cancelled at 1800.
        if (text.equals(lastChatKey) && now - lastChatMillis < 1000L) {
            event.setCanceled(true);
            return;
        }
        lastChatKey = text;
        lastChatMillis = now;
    }

    /**
     * Drops each '§' and the character after it, so "§aHi" becomes "Hi". A trailing '§' is simply
     * dropped, and input without '§' is returned unchanged.
     */
    private static String stripFormatting(String value) {
        if (value.indexOf('§') < 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '§') {
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
