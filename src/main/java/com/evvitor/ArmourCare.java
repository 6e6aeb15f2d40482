/*
 * Keeps set armour through death in three steps. death() snapshots every set piece, with its slot,
 * into the SAVED list. drops() strips set pieces from the death drops. On a death clone, restore()
 * puts the snapshot into the new inventory and queues what does not fit in PENDING.
 * deliverPending() then retries the queue on login and every 20 ticks on the server. restore()
 * repairs every set piece the new player holds, whether keepInventory is on or not.
 */
package com.evvitor;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Set armour is kept through death: a copy is taken when the player dies and a death
 * clone puts it back, queueing whatever does not fit until there is room.
 */
public final class ArmourCare {

    /**
     * Snapshot list, written on the dying entity and cleared from both entities by restore.
     */
    private static final String SAVED = "evvitor_death_items";
    /**
     * Queue of stacks still owed to the player; it survives later deaths because restore starts
     * from the old entity's queue.
     */
    private static final String PENDING = "evvitor_pending_items";

    public static boolean ours(ItemStack stack) {
        return stack.m_41720_() instanceof SetArmourItem;
    }

    /** Snapshot every set armour stack in the inventory together with its slot. */
    public static void capture(Player player) {
        ListTag list = new ListTag();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (ours(stack)) {
                CompoundTag entry = new CompoundTag();
                entry.m_128405_("Slot", i);
                entry.m_128365_("Stack", stack.m_41739_(new CompoundTag()));
                list.add(entry);
            }
        }
        player.getPersistentData().m_128365_(SAVED, list);
    }

    /**
     * Lowest priority, so it runs after handlers registered at higher priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            capture(player);
        }
    }

    /** Set armour never drops from a dead player; the clone restores it instead. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void drops(LivingDropsEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            // Removing set pieces here keeps them from existing twice, since restore hands the
            // snapshot back anyway.
            event.getDrops().removeIf(drop -> ours(drop.m_32055_()));
        }
    }

    /**
     * Example: a helmet saved from slot 39 goes back to slot 39 if that slot is empty in the new
     * inventory. Otherwise it is offered to m_36054_, and it is queued when that returns false.
     */
    public static void restore(Player old, Player player, boolean keepInventory) {
        // 10 is the compound tag type
        ListTag list = old.getPersistentData().m_128437_(SAVED, 10);
        // Inventory slots already matched or filled, so two identical saved pieces cannot both
        // claim the same stack.
        Set<Integer> restored = new HashSet<>();
        ListTag pending = old.getPersistentData().m_128437_(PENDING, 10).m_6426_();

        // With keepInventory the pieces are already carried over, so only the repair pass below
        // runs.
        if (!keepInventory) {
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                ItemStack saved = ItemStack.m_41712_(entry.m_128469_("Stack"));
                // Entries that no longer decode to set armour are skipped.
                if (!ours(saved)) {
                    continue;
                }
                int slot = entry.m_128451_("Slot");
                boolean already = false;
                // If the new inventory already holds an equal piece, ignoring damage, that piece
                // is repaired and counted instead of adding a second copy.
                for (int inventorySlot = 0; inventorySlot < player.m_150109_().m_6643_(); inventorySlot++) {
                    ItemStack stack = player.m_150109_().m_8020_(inventorySlot);
                    if (!restored.contains(inventorySlot) && sameRepaired(stack, saved)) {
                        restored.add(inventorySlot);
                        already = true;
                        stack.m_41721_(0);
                        break;
                    }
                }
                if (already) {
                    continue;
                }
                saved.m_41721_(0);
                // The saved slot is used only when it is in range and empty.
                if (slot >= 0 && slot < player.m_150109_().m_6643_()
                        && player.m_150109_().m_8020_(slot).m_41619_()) {
                    player.m_150109_().m_6836_(slot, saved);
                    restored.add(slot);
                } else if (!player.m_150109_().m_36054_(saved)) {
                    CompoundTag queued = new CompoundTag();
                    queued.m_128365_("Stack", saved.m_41739_(new CompoundTag()));
                    pending.add(queued);
                }
            }
        }

        // Fully repair all set armour the player now holds.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (ours(stack)) {
                stack.m_41721_(0);
            }
        }
        // Both keys are removed from the old entity. PENDING is written to the new one only when
        // non-empty, so an empty queue leaves no key behind.
        old.getPersistentData().m_128473_(SAVED);
        old.getPersistentData().m_128473_(PENDING);
        player.getPersistentData().m_128473_(SAVED);
        if (!pending.isEmpty()) {
            player.getPersistentData().m_128365_(PENDING, pending);
        }
    }

    /**
     * Tests equality after setting damage to 0 on both m_41777_ results whenever m_41763_ is true,
     * so a worn piece and a repaired one still match.
     */
    private static boolean sameRepaired(ItemStack one, ItemStack two) {
        one = one.m_41777_();
        two = two.m_41777_();
        if (one.m_41763_()) {
            one.m_41721_(0);
        }
        if (two.m_41763_()) {
            two.m_41721_(0);
        }
        return ItemStack.m_150942_(one, two);
    }

    /** Hand out queued items as inventory space allows; the rest stays queued. */
    public static void deliverPending(Player player) {
        // Rebuilds the queue from what could not be placed; entries that decode to an empty stack
        // are dropped.
        ListTag pending = player.getPersistentData().m_128437_(PENDING, 10);
        ListTag remaining = new ListTag();
        for (int i = 0; i < pending.size(); i++) {
            CompoundTag entry = pending.m_128728_(i);
            ItemStack stack = ItemStack.m_41712_(entry.m_128469_("Stack"));
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) {
                CompoundTag stillPending = new CompoundTag();
                stillPending.m_128365_("Stack", stack.m_41739_(new CompoundTag()));
                remaining.add(stillPending);
            }
        }
        if (remaining.isEmpty()) {
            player.getPersistentData().m_128473_(PENDING);
        } else {
            player.getPersistentData().m_128365_(PENDING, remaining);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void clone(PlayerEvent.Clone event) {
        if (event.isWasDeath()) {
            // keepInventory is read from the game rule f_46133_ in the new entity's level.
            restore(event.getOriginal(), event.getEntity(),
                    event.getEntity().m_9236_().m_46469_().m_46207_(GameRules.f_46133_));
        }
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        deliverPending(event.getEntity());
    }

    @SubscribeEvent
    public void tick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Delivers only in the END phase, only when f_46443_ is false, and only when f_19797_ is a
        // multiple of 20, so tick 40 delivers and tick 41 does not.
        if (event.phase == TickEvent.Phase.END && !player.m_9236_().f_46443_
                && player.f_19797_ % 20 == 0) {
            deliverPending(player);
        }
    }
}
