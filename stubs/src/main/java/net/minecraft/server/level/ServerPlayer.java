// Stand-in for Minecraft's ServerPlayer: dies as the game does (death event, drops event) and is
// copied into a new entity on respawn.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        f_8924_ = server;
    }

    /** Dies: unless a listener cancels the death, the inventory drops (kept with keepInventory). */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        List<ItemEntity> drops = new ArrayList<>();
        if (!m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
            for (int i = 0; i < m_150109_().m_6643_(); i++) {
                ItemStack stack = m_150109_().m_8020_(i);
                if (!stack.m_41619_()) drops.add(new ItemEntity(m_9236_(), stack));
            }
            m_150109_().m_6211_();
        }
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, false))) {
            ((ServerLevel) m_9236_()).items.addAll(drops);
        }
    }

    /** Takes over the old entity's inventory when it is kept, then fires the clone event. */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        if (keepEverything || m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
            m_150109_().m_36006_(old.m_150109_());
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }
}
