/*
 * Formats and broadcasts the pre-cleanup warning and the post-cleanup result to chat, each one
 * gated by its own config switch.
 */
package dev.ixbetor.lagclear.cleanup;

import dev.ixbetor.lagclear.config.Cfg;
import dev.ixbetor.lagclear.util.ChatUtil;
import dev.ixbetor.lagclear.util.TimeUtil;

import net.minecraft.server.MinecraftServer;

/**
 * Broadcasts cleanup warnings and results to the server chat.
 */
public final class CleanupWarningManager {

    public void announceWarning(MinecraftServer server, int secondsRemaining) {
        if (!Cfg.warningsEnabled) return;
        // The countdown template takes priority. With a 10 s threshold, 5 s uses the countdown
        // template, 90 s uses the minutes template and 30 s uses the seconds template.
        String template = secondsRemaining <= Cfg.countdownThresholdSeconds
                ? Cfg.msgWarningCountdown
                : (secondsRemaining >= 60 ? Cfg.msgWarningMinutes : Cfg.msgWarningSeconds);
        // Both {seconds} and {time} are filled in, so any of the three templates may use either
        // placeholder.
        String body = ChatUtil.fill(template, "{seconds}", Integer.toString(secondsRemaining));
        body = ChatUtil.fill(body, "{time}", TimeUtil.describeSeconds(secondsRemaining));
        ChatUtil.broadcast(server, body);
    }

    public void announceResult(MinecraftServer server, int removed, long millis) {
        if (!Cfg.announceResult) return;
        // A zero result is broadcast with the "nothing" template unless the only-if-removed switch
        // suppresses it.
        if (removed == 0 && Cfg.announceResultOnlyIfRemoved) return;
        String template = removed == 0 ? Cfg.msgCleanupNothing : Cfg.msgCleanupDone;
        String body = ChatUtil.fill(template, "{count}", Integer.toString(removed));
        body = ChatUtil.fill(body, "{ms}", Long.toString(millis));
        ChatUtil.broadcast(server, body);
    }
}
