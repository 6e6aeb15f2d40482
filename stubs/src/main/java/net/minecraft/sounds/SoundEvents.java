// Stand-in for Minecraft's SoundEvents: the two armour equip sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_11678_ = new SoundEvent(new ResourceLocation("minecraft", "item.armor.equip_leather"));
    public static final SoundEvent f_11677_ = new SoundEvent(new ResourceLocation("minecraft", "item.armor.equip_iron"));
}
