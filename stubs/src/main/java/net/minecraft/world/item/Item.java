// Stand-in for Minecraft's Item with Forge's additions: only what bks_armor calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class Item implements ItemLike {
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        /**
         * Lacks Minecraft's check, which throws when a stack size is set after a durability.
         */
        public Properties m_41487_(int size) { maxStackSize = size; return this; }
        public Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
    }

    private final int maxStackSize;
    private final int maxDamage;
    private Object renderProperties;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        // As Forge does: the client extensions are asked for once, when the item is made on a client.
        if (FMLEnvironment.dist == Dist.CLIENT) initializeClient(extensions -> renderProperties = extensions);
    }

    @Override public Item m_5456_() { return this; }
    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public String m_5524_() { ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_(); }
    public Object getRenderPropertiesInternal() { return renderProperties; }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}

    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<T> onBroken) { return amount; }

    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    /**
     * Gives the description id, while Minecraft's item gives its registry path.
     */
    @Override public String toString() { return m_5524_(); }
}
