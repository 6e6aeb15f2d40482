// Stand-in for Minecraft's Items: the five vanilla items the mod names, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public final class Items {
    private Items() {}

    public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item f_42468_ = register("iron_helmet", new ArmorItem(new ArmorMaterial() {
        // Durability and defence are the same for every piece type here, unlike Minecraft's iron
        // material, where each piece has its own.
        @Override public int m_266425_(ArmorItem.Type type) { return 165; }
        @Override public int m_7366_(ArmorItem.Type type) { return 2; }
        @Override public int m_6646_() { return 9; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11677_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(f_42416_); }
        @Override public String m_6082_() { return "iron"; }
        @Override public float m_6651_() { return 0; }
        @Override public float m_6649_() { return 0; }
    }, ArmorItem.Type.HELMET, new Item.Properties()));

    /** Runs the static registration above. */
    public static void bootstrap() {}

    private static Item register(String name, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", name), item);
    }
}
