// Stand-in for Minecraft's Player: equipment lives in the inventory; the player's own skin-part settings.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final GameProfile profile;
    /** The skin layers this player chose to show. */
    public final Set<PlayerModelPart> shownParts = EnumSet.allOf(PlayerModelPart.class);

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public Inventory m_150109_() { return inventory; }
    public GameProfile m_36316_() { return profile; }

    public boolean isModelPartShown(PlayerModelPart part) { return shownParts.contains(part); }

    private static int slot(EquipmentSlot slot) {
        return switch (slot) {
            // Always slot 0 here, while Minecraft's main hand is the selected hotbar slot.
            case MAINHAND -> 0;
            case OFFHAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }

    @Override public ItemStack m_6844_(EquipmentSlot slot) { return inventory.m_8020_(slot(slot)); }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { inventory.m_6836_(slot(slot), stack); }
}
