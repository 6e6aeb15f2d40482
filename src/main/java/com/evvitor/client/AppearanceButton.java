package com.evvitor.client;

import com.evvitor.EvviTor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Opens the appearance editor from the player's inventory and drops stored choices on logout. */
@Mod.EventBusSubscriber(modid = EvviTor.MODID, value = Dist.CLIENT)
public final class AppearanceButton {
    private AppearanceButton() {
    }

    @SubscribeEvent
    public static void init(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof InventoryScreen screen) {
            // Sits just above the inventory panel's top right corner, clear of the slots and the
            // recipe book toggle. Closing the editor returns to this inventory screen.
            event.addListener(Button.m_253074_(Component.m_237113_("Appearance"),
                            button -> Minecraft.m_91087_().m_91152_(new AppearanceScreen(screen)))
                    .m_252987_(screen.f_97735_ + 96, screen.f_97736_ - 22, 80, 20).m_253136_());
        }
    }

    @SubscribeEvent
    public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Choices belong to the world being left; the next server sends its own.
        AppearanceClient.clear();
    }
}
