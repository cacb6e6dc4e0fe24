package dev.ixbetor.lagclear.util;

import dev.ixbetor.lagclear.config.Cfg;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Chat helpers: prefixing messages with the configured chat prefix and broadcasting to all
 * online players.
 */
public final class ChatUtil {

    private ChatUtil() {}

    /** Prepend the configured chat prefix to a message. */
    public static Component prefixed(String body) {
        return Component.m_237113_(Cfg.chatPrefix + body);
    }

    /**
     * Fill a message template in one pass, so a substituted value is never re-scanned for
     * placeholders (no double substitution). Every occurrence of {@code key} is replaced; the rest
     * of the template is copied verbatim.
     */
    public static String fill(String template, String key, String value) {
        int idx = template.indexOf(key);
        // With no match, the template itself is returned.
        if (idx < 0) return template;
        // Sized for one substitution; the builder grows if there are more.
        StringBuilder sb = new StringBuilder(template.length() + value.length());
        int from = 0;
        while (idx >= 0) {
            sb.append(template, from, idx).append(value);
            // The search resumes after the replaced key, so the inserted value is never scanned;
            // fill("{n} of {n}", "{n}", "3") gives "3 of 3".
            from = idx + key.length();
            idx = template.indexOf(key, from);
        }
        sb.append(template, from, template.length());
        return sb.toString();
    }

    /** Send a prefixed message to every online player. */
    public static void broadcast(MinecraftServer server, String body) {
        if (server == null) return;
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        if (players.isEmpty()) return;
        // Built once and sent to every player.
        Component component = prefixed(body);
        for (int i = 0, n = players.size(); i < n; i++) {
            players.get(i).m_213846_(component);
        }
    }
}
