// Stand-in for the Minecraft API so the mod can run here: a count of one item, maybe renamed or enchanted.
package net.minecraft.world.item;

public class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private String hoverName;
    private boolean enchanted;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public void setHoverName(String name) {
        hoverName = name;
    }

    public void setEnchanted(boolean enchanted) {
        this.enchanted = enchanted;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    /** hasCustomHoverName */
    public boolean m_41788_() {
        return hoverName != null;
    }

    /** isEnchanted */
    public boolean m_41793_() {
        return enchanted;
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }
}
