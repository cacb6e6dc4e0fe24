// Stand-in for the Minecraft API so the mod can run here: the client's font.
package net.minecraft.client.gui;

public class Font {
}
