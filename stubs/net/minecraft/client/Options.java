// Stand-in for the Minecraft API so the mod can run here: the client's options.
package net.minecraft.client;

public class Options {
    /** hideGui (F1) */
    public boolean f_92062_;
}
