// Stand-in for the Forge API so the mod can run here: the game's own GUI overlays.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
    HOTBAR;

    public VanillaGuiOverlay type() {
        return this;
    }
}
