// Stand-in for the Minecraft API so the mod can run here: a registered item.
package net.minecraft.world.item;

public class Item {
}
