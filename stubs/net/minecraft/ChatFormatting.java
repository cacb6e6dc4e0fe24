// Stand-in for the Minecraft API so the mod can run here: chat colours.
package net.minecraft;

public enum ChatFormatting {
    YELLOW, GRAY, GOLD, WHITE, GREEN, RED, DARK_GRAY, AQUA
}
