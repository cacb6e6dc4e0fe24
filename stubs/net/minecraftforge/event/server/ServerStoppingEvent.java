// Stand-in for the Forge API so the mod can run here: the server is stopping.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {
}
