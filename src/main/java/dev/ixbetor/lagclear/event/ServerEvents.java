/*
 * Passes Forge server events to the mod's runtime: config is baked and the runtime started once
 * the server has started, HUD subscribers are dropped and the runtime stopped while it stops, and
 * commands are registered. Each server tick arrives in a START and an END phase, routed to
 * onTickStart and onTickEnd, and ticks are ignored while LagClearServer.get() returns null.
 */
package dev.ixbetor.lagclear.event;

import dev.ixbetor.lagclear.IxbetorLagClear;
import dev.ixbetor.lagclear.command.LagClearCommand;
import dev.ixbetor.lagclear.config.Cfg;
import dev.ixbetor.lagclear.network.HudSync;
import dev.ixbetor.lagclear.server.LagClearServer;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge server-side hooks. Tick events are forwarded into the {@link LagClearServer} singleton
 * for the current process.
 */
@Mod.EventBusSubscriber(modid = IxbetorLagClear.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerEvents {

    private ServerEvents() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Baked before start(), so anything start() reads from Cfg already holds the current
        // values.
        Cfg.bakeCommon();
        LagClearServer.start(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Also resets the HUD send cooldown, so a later server start in the same process begins
        // with no recipients.
        HudSync.clear();
        LagClearServer.stop();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        LagClearCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // A reconnecting player must ask for the HUD again or it stays dark for them.
        HudSync.forget(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        LagClearServer runtime = LagClearServer.get();
        if (runtime == null) {
            return;
        }
        // Every phase other than START is handled as END.
        if (event.phase == TickEvent.Phase.START) {
            runtime.onTickStart();
        } else {
            runtime.onTickEnd();
        }
    }
}
