// Stand-in for Minecraft's player Inventory: 36 main slots, 36-39 armour feet to head, 40 offhand.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] slots = new ItemStack[41];

    public Inventory() { m_6211_(); }

    public int m_6643_() { return slots.length; }
    public ItemStack m_8020_(int slot) { return slots[slot]; }
    public void m_6836_(int slot, ItemStack stack) { slots[slot] = stack; }

    /** Puts the stack into a free main slot and empties it, or returns false. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < 36; i++) {
            if (slots[i].m_41619_()) {
                slots[i] = stack.m_41777_();
                stack.m_41764_(0);
                return true;
            }
        }
        return false;
    }

    public void m_6211_() { java.util.Arrays.fill(slots, ItemStack.f_41583_); }

    /** Copies every slot of another inventory, as the game does when the inventory is kept. */
    public void m_36006_(Inventory other) {
        for (int i = 0; i < slots.length; i++) slots[i] = other.slots[i].m_41777_();
    }
}
