package com.evvitor;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

/**
 * Defines which worn set pieces hide which player-skin layers: helmets hide
 * the hat layer, chest pieces hide torso and arms, and leg or foot pieces
 * hide both trouser legs.
 */
public final class SkinLayerVisibility {
    private SkinLayerVisibility() {
    }

    /**
     * Whether the given skin overlay part is covered by a worn set piece.
     */
    public static boolean covered(Player player, PlayerModelPart part) {
        // Remaining parts, such as the cape, are never covered.
        return switch (part) {
            case HAT -> wearing(player, EquipmentSlot.HEAD);
            case JACKET, LEFT_SLEEVE, RIGHT_SLEEVE -> wearing(player, EquipmentSlot.CHEST);
            // Either a leg or a foot piece hides both trouser legs.
            case LEFT_PANTS_LEG, RIGHT_PANTS_LEG -> wearing(player, EquipmentSlot.LEGS)
                    || wearing(player, EquipmentSlot.FEET);
            default -> false;
        };
    }

    private static boolean wearing(Player player, EquipmentSlot slot) {
        // Only the item class matters, so any set piece in the slot counts, whatever its armour
        // type.
        return player.m_6844_(slot).m_41720_() instanceof SetArmourItem;
    }
}
