// Stand-in for Minecraft's HumanoidArmorLayer: draws each worn armour piece with the model Forge hands out.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class HumanoidArmorLayer<T extends LivingEntity, A extends HumanoidModel<T>> {
    private final A inner, outer;

    public HumanoidArmorLayer(A inner, A outer) { this.inner = inner; this.outer = outer; }

    public void render(PoseStack pose, VertexConsumer consumer, int light, T entity) {
        renderArmorPiece(pose, consumer, entity, EquipmentSlot.CHEST, light, outer);
        renderArmorPiece(pose, consumer, entity, EquipmentSlot.LEGS, light, inner);
        renderArmorPiece(pose, consumer, entity, EquipmentSlot.FEET, light, outer);
        renderArmorPiece(pose, consumer, entity, EquipmentSlot.HEAD, light, outer);
    }

    private void renderArmorPiece(PoseStack pose, VertexConsumer consumer, T entity, EquipmentSlot slot, int light, A base) {
        ItemStack stack = entity.m_6844_(slot);
        if (!(stack.m_41720_() instanceof ArmorItem armour) || armour.m_40402_() != slot) return;
        // Visibility is set on the returned model and no pose is copied from the wearer; Forge
        // copies the parent pose into the base model and sets its visibility before this call.
        HumanoidModel<?> model = IClientItemExtensions.of(stack).getHumanoidArmorModel(entity, stack, slot, base);
        model.m_8009_(false);
        switch (slot) {
            case HEAD -> model.f_102808_.f_104207_ = model.f_102809_.f_104207_ = true;
            case CHEST -> model.f_102810_.f_104207_ = model.f_102811_.f_104207_ = model.f_102812_.f_104207_ = true;
            case LEGS -> model.f_102810_.f_104207_ = model.f_102813_.f_104207_ = model.f_102814_.f_104207_ = true;
            case FEET -> model.f_102813_.f_104207_ = model.f_102814_.f_104207_ = true;
            default -> { }
        }
        model.m_7695_(pose, consumer, light, 0, 1, 1, 1, 1);
    }
}
