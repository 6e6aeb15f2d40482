// Stand-in for Minecraft's ItemEntity: a dropped stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;

    /**
     * Takes no position, unlike Minecraft's item entity.
     */
    public ItemEntity(Level level, ItemStack stack) { super(level); this.stack = stack; }

    public ItemStack m_32055_() { return stack; }
}
