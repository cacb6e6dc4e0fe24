// Stand-in for the Minecraft API so the mod can run here: a player on the server, with a name and an op level.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import standin.StandInHost;

public class ServerPlayer extends Player {

    private final String name;
    private final int permissionLevel;

    public ServerPlayer(String name, int permissionLevel, ServerLevel level) {
        super(null, level);
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public String name() {
        return name;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    /** hasPermissions */
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        StandInHost.chat(this, message);
    }
}
