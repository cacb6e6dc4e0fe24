// Stand-in for the Minecraft API so the mod can run here: the game server with its three dimensions.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/**
 * Always holds overworld, the_nether and the_end with both distances at 10; Minecraft's server is
 * abstract and creates its levels when the world loads.
 */
public class MinecraftServer {

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(10, 10);

    public MinecraftServer() {
        for (String id : new String[] {"overworld", "the_nether", "the_end"}) {
            ResourceKey<Level> key = new ResourceKey<>(new ResourceLocation("minecraft", id));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    /** levelKeys */
    public Set<ResourceKey<Level>> m_129784_() {
        return levels.keySet();
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getPlayerCount */
    public int m_7416_() {
        return playerList.m_11314_().size();
    }
}
