/*
 * Registers ArmourModels.RELOAD with the client's resource reload listeners on the mod event bus,
 * on the client side only.
 */
package com.evvitor.client;

import com.evvitor.EvviTor;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = EvviTor.MODID, bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ArmorClient {
    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(ArmourModels.RELOAD);
    }
}
