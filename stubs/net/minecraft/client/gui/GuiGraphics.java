// Stand-in for the Minecraft API so the mod can run here: draws GUI text, here by printing it.
package net.minecraft.client.gui;

import standin.StandInHost;

public class GuiGraphics {

    /** drawString: prints the text with its position and colour; returns the end x */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        StandInHost.print(String.format("draw %d,%d #%06X %s", x, y, color, text));
        return x + text.length() * 6;
    }
}
