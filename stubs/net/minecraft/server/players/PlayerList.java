// Stand-in for the Minecraft API so the mod can run here: online players and the view and simulation distances.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import standin.StandInHost;

/**
 * Distance setters only store and print the value; Minecraft's also send it to players and apply
 * it to every level.
 */
public class PlayerList {

    private final List<ServerPlayer> players = new ArrayList<>();
    private int viewDistance;
    private int simulationDistance;

    public PlayerList(int viewDistance, int simulationDistance) {
        this.viewDistance = viewDistance;
        this.simulationDistance = simulationDistance;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) return player;
        }
        return null;
    }

    /** getViewDistance */
    public int m_11312_() {
        return viewDistance;
    }

    /** getSimulationDistance */
    public int m_184213_() {
        return simulationDistance;
    }

    /** setViewDistance */
    public void m_11217_(int distance) {
        viewDistance = distance;
        StandInHost.print("view distance set to " + distance);
    }

    /** setSimulationDistance */
    public void m_184211_(int distance) {
        simulationDistance = distance;
        StandInHost.print("simulation distance set to " + distance);
    }
}
