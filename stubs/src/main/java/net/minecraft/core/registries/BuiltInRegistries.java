// Stand-in for Minecraft's BuiltInRegistries: the item and creative tab registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * A plain registry where unknown ids give null, unlike Minecraft's item registry, which
     * defaults to air.
     */
    public static final Registry<Item> f_257033_ = new Registry<>();
    public static final Registry<CreativeModeTab> f_279662_ = new Registry<>();

    static {
        Items.bootstrap(); // the vanilla items register themselves
    }

    public static Registry<?> of(ResourceKey<?> key) {
        if (key.equals(Registries.f_256913_)) return f_257033_;
        if (key.equals(Registries.f_279569_)) return f_279662_;
        throw new IllegalArgumentException("No registry " + key);
    }
}
