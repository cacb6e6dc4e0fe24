// Stand-in for the Minecraft API so the mod can run here: who runs a command (the console or a player).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import standin.StandInHost;

public class CommandSourceStack {

    private final String name;
    private final int permission;
    private final Entity entity;

    public CommandSourceStack(String name, int permission, Entity entity) {
        this.name = name;
        this.permission = permission;
        this.entity = entity;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permission >= level;
    }

    /** getEntity: null for the console */
    public Entity m_81373_() {
        return entity;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        StandInHost.print("feedback " + name + ": " + message.get().getString());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        StandInHost.print("error " + name + ": " + message.getString());
    }
}
