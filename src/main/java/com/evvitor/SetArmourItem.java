/*
 * Implements every armour piece as a single ArmorItem class whose instances carry a set id. The
 * constructor maps the set to a weight class through Catalogue and uses the matching Weight
 * constant as the armour material. Weight reads defence and enchantability from Catalogue tables
 * indexed by weight ordinal and piece index, and gives every piece 16384 durability. The set id
 * also selects the tooltip weight label, the texture path and the client model from ArmourModels.
 * damageItem clamps damage so a piece never loses its last durability point.
 */
package com.evvitor;

import com.evvitor.client.ArmourModels;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * One generic, data-driven armour item for every set. The set id is a
 * property of the item instance rather than a separate code class. Its four
 * weight classes share material definitions across all sets.
 */
public final class SetArmourItem extends ArmorItem {
    private final String set;

    /** Weight-class material, shared by all four pieces of a set. */
    public enum Weight implements ArmorMaterial {
        LIGHT, MEDIUM, HEAVY, ULTRA;
        /**
         * Every piece type gets 16384 durability, whatever its weight.
         */
        @Override public int m_266425_(Type type) { return 16384; }
        /**
         * The row is the weight ordinal and the column comes from piece(type).
         */
        @Override public int m_7366_(Type type) { return Catalogue.DEFENCE[ordinal()][piece(type)]; }
        @Override public int m_6646_() { return Catalogue.ENCHANTMENT[ordinal()]; }
        /**
         * LIGHT uses one equip sound, and MEDIUM, HEAVY and ULTRA share the other.
         */
        @Override public SoundEvent m_7344_() { return ordinal() == 0
                ? SoundEvents.f_11678_ : SoundEvents.f_11677_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(repair(ordinal())); }
        /**
         * The material name is the mod namespace followed by the weight's Catalogue name.
         */
        @Override public String m_6082_() { return "bks_armor:" + Catalogue.WEIGHTS[ordinal()]; }
        /**
         * Toughness rises with weight, from 1 for LIGHT to 4 for ULTRA, while knockback resistance
         * below is 0 for all.
         */
        @Override public float m_6651_() { return ordinal() + 1; }
        @Override public float m_6649_() { return 0; }
    }

    public SetArmourItem(Type type, String set) {
        // Catalogue.weight(set) must fall in 0 to 3, otherwise values()[] throws
        // ArrayIndexOutOfBoundsException; each stack holds one item.
        super(Weight.values()[Catalogue.weight(set)], type, new Item.Properties().m_41487_(1));
        this.set = set;
    }

    public String set() { return set; }

    /**
     * This gives the column index into Catalogue.DEFENCE, and every type other than helmet,
     * leggings or boots maps to 1.
     */
    private static int piece(Type t) { return switch (t) {
        case HELMET -> 0; case LEGGINGS -> 2; case BOOTS -> 3; default -> 1; };
    }

    /**
     * The repair item depends on the weight ordinal, and 3 or any higher value falls to the
     * default case.
     */
    private static Item repair(int w) { return switch (w) {
        case 0 -> Items.f_42454_; case 1 -> Items.f_42416_;
        case 2 -> Items.f_42415_; default -> Items.f_42418_; }; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("weight.bks_armor." + Catalogue.WEIGHTS[Catalogue.weight(set)])
                .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.bks_armor.soulbound").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Clamps damage so every piece keeps at least one durability point;
     * an item already at that point takes no further damage.
     */
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<T> onBroken) {
        // The room left before the last point is max - 1 - damage, and negative amounts count as
        // 0. For example, with max 16384, damage 16000 and amount 500, room is 383, so 383 is
        // applied; onBroken is never invoked.
        return Math.min(Math.max(0, amount), Math.max(0, stack.m_41776_() - 1 - stack.m_41773_()));
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // One texture per set serves every slot, and the type argument is ignored.
        return "bks_armor:textures/models/armor/" + set + ".png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                    EquipmentSlot slot, HumanoidModel<?> original) {
                // The set id, slot, vanilla model and wearer are passed on, so the model choice
                // rests with ArmourModels.
                return ArmourModels.modelFor(set, slot, original, entity);
            }
        });
    }
}
