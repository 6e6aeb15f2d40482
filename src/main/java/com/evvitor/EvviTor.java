/*
 * Mod entry point. A static initialiser queues one item registration per piece listed in
 * Catalogue.SETS, plus a creative tab for them. The constructor hooks both deferred registers to
 * the mod event bus, registers the game-event handlers and sets up the appearance channel.
 */
package com.evvitor;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(EvviTor.MODID)
public final class EvviTor {
    public static final String MODID = "bks_armor";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.f_256913_, MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    /**
     * Filled in set order, then piece order, during class initialisation, so index 0 is the first
     * set's first piece, which the tab uses as its icon.
     */
    public static final List<RegistryObject<SetArmourItem>> ALL = new ArrayList<>();

    static {
        for (Catalogue.Set set : Catalogue.SETS) {
            for (ArmorItem.Type t : List.of(ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                    ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS)) {
                // Types whose name from m_266355_ is missing from pieces are skipped, which is how
                // the helmet-only set gets one item.
                if (!set.pieces().contains(t.m_266355_())) {
                    continue;
                }
                // The registry name is the set id, an underscore and the type name; the supplier
                // builds the item later, when the deferred register runs.
                RegistryObject<SetArmourItem> piece = ITEMS.register(
                        set.id() + "_" + t.m_266355_(),
                        () -> new SetArmourItem(t, set.id()));
                ALL.add(piece);
            }
        }

        // Lists every entry of ALL in order; the title uses the key itemGroup.bks_armor, which
        // matches MODID.
        TABS.register("armor", () -> CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("itemGroup.bks_armor"))
                .m_257737_(() -> new ItemStack(ALL.get(0).get()))
                .m_257501_((params, out) -> ALL.forEach(p -> out.m_246326_(p.get())))
                .m_257652_());
    }

    public EvviTor() {
        // Registering both deferred registers with the mod bus is what creates the queued entries.
        // The handler instances go on the Forge bus, where their @SubscribeEvent methods receive
        // game events.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        ITEMS.register(bus);
        TABS.register(bus);

        MinecraftForge.EVENT_BUS.register(new ArmourCare());
        MinecraftForge.EVENT_BUS.register(new AppearanceEvents());
        AppearanceNet.register();
        MinecraftForge.EVENT_BUS.register(new ServerChecks());
    }
}
