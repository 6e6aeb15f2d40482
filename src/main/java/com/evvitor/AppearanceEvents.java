/*
 * Keeps clients' copies of display choices current. On login, the joining player and each player
 * from m_11314_ exchange packet() data. On respawn, the respawned player's data goes to everyone.
 * On a clone, the saved map moves from the old entity to the new one.
 */
package com.evvitor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Synchronises saved display choices with newly joined and newly cloned players. */
public final class AppearanceEvents {

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (ServerPlayer online : player.f_8924_.m_6846_().m_11314_()) {
                // Both directions are sent, so the newcomer learns everyone's choices and everyone
                // learns the newcomer's.
                AppearanceNet.toClient(player, Appearance.packet(online));
                AppearanceNet.toClient(online, Appearance.packet(player));
            }
        }
    }

    /** Carry saved display choices across death/respawn clones. */
    @SubscribeEvent
    public void clone(PlayerEvent.Clone event) {
        // Unlike ArmourCare.clone, this runs for every clone, not only deaths, and replaces the
        // new entity's KEY entry with the original's.
        event.getEntity().getPersistentData().m_128365_(Appearance.KEY,
                event.getOriginal().getPersistentData().m_128469_(Appearance.KEY).m_6426_());
    }

    /** Re-broadcast display choices after respawn. */
    @SubscribeEvent
    public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (ServerPlayer online : player.f_8924_.m_6846_().m_11314_()) {
                AppearanceNet.toClient(online, Appearance.packet(player));
            }
        }
    }
}
