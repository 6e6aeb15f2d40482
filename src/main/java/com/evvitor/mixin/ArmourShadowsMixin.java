package com.evvitor.mixin;

import com.evvitor.client.ArmourShadows;

import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(HumanoidArmorLayer.class)
public abstract class ArmourShadowsMixin {
    /**
     * The armour layer reads each worn piece through ArmourShadows, so mobs lose set armour in the
     * shader shadow pass.
     */
    @Redirect(method = "renderArmorPiece", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack evvitor$itemForPass(LivingEntity wearer, EquipmentSlot slot) {
        return ArmourShadows.itemForPass(wearer, slot);
    }
}
