// Stand-in for the Minecraft API so the mod can run here: the game client, its player, options, font and frame rate.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.player.Player;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    /** player: null while not in a world */
    public Player f_91074_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();

    private final Deque<Long> frameTimes = new ArrayDeque<>();

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Counts a rendered frame towards the frame rate. */
    public void frameRendered() {
        frameTimes.addLast(System.currentTimeMillis());
    }

    /** getFps: the frames rendered in the last second */
    public int m_260875_() {
        long since = System.currentTimeMillis() - 1000L;
        while (!frameTimes.isEmpty() && frameTimes.peekFirst() < since) {
            frameTimes.removeFirst();
        }
        return frameTimes.size();
    }
}
