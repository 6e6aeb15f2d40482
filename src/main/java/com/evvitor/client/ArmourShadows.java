package com.evvitor.client;

import com.evvitor.SetArmourItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

public final class ArmourShadows {
    private ArmourShadows() {
    }

    /** Mobs wearing set armour render without it during the shader shadow pass. */
    public static ItemStack itemForPass(LivingEntity wearer, EquipmentSlot slot) {
        // Only mobs lose set armour, and only during the shadow pass; players and other items keep
        // what they wear.
        ItemStack worn = wearer.m_6844_(slot);
        if (wearer instanceof Mob && worn.m_41720_() instanceof SetArmourItem
                && ShaderPassBridge.isShadowPass()) {
            return ItemStack.f_41583_;
        }
        return worn;
    }
}
