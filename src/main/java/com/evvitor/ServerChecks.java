/*
 * Runs a chain of checks against two fake players once the server has started, but only when the
 * evvitor.selftest system property is true, and throws IllegalStateException at the first failed
 * expectation. It first exercises Appearance: tag migration and round trips, clamping and
 * per-wearer storage through Appearance.update, and the synced viewer packet. It then walks all
 * sixteen combinations of worn pieces through SkinLayerVisibility. Next it checks durability,
 * break clamping and recipe presence for every registered SetArmourItem. Finally it captures
 * damaged armour from one player and restores it onto the other through ArmourCare. The inventory
 * clears between these stages decide what each later stage sees, so the order of the blocks
 * matters.
 */
package com.evvitor;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Automated, fail-fast checks for every registered item: appearance settings,
 * skin layer coverage, durability, broken-item blocking, mod-recipe presence
 * and soulbound restoration across inventory and equipment slots.
 * Enabled only with -Devvitor.selftest=true.
 */
public final class ServerChecks {

    /**
     * Every failure carries the same "BK ARMOR TEST:" prefix and aborts the listener, so nothing
     * after a failed check runs.
     */
    private static void check(boolean ok, String message) {
        if (!ok) throw new IllegalStateException("BK ARMOR TEST: " + message);
    }

    @SubscribeEvent
    public void start(ServerStartedEvent event) {
        // Boolean.getBoolean yields false when the property is absent, so normal servers return
        // here before any fake player is created.
        if (!Boolean.getBoolean("evvitor.selftest")) return;
        MinecraftServer server = event.getServer();
        ServerLevel level = server.m_129783_();
        // Two independent wearers verify that appearance settings remain
        // private to their owner.
        FakePlayer old = FakePlayerFactory.get(level, new GameProfile(UUID.nameUUIDFromBytes("armor_old".getBytes()), "ArmorOld"));
        // Name-based UUIDs give both profiles the same identity on every run, and the two distinct
        // identities keep the wearers' stored settings apart.
        FakePlayer fresh = FakePlayerFactory.get(level, new GameProfile(UUID.nameUUIDFromBytes("armor_new".getBytes()), "ArmorNew"));
        // FakePlayerFactory can hand back a cached player for a profile, so both wearers start
        // emptied and earlier equipment cannot satisfy later checks.
        old.m_150109_().m_6211_();
        fresh.m_150109_().m_6211_();
        // The first registered piece is the one whose appearance is edited, and the old wearer
        // puts it on its head below so that edits are accepted.
        check(EvviTor.ALL.size() == Catalogue.pieceCount(), "all selected pieces registered");
        var edited = EvviTor.ALL.get(0).get();

        // Mask/height are whole-pixel offsets, trim is independent, and
        // automatic arm width follows the skin.
        old.m_8061_(EquipmentSlot.HEAD, new ItemStack(edited));
        // This is an old-format tag, and mask -4 is expected to read back as maskStep -1, matching
        // the migration from quarter-pixel to whole-pixel steps named in the message.
        var legacy = new CompoundTag();
        legacy.m_128405_("mask", -4);
        legacy.m_128379_("dark", true);
        check(Appearance.Choice.read(legacy).maskStep() == -1 && Appearance.Choice.read(legacy).darkInterior(),
                "legacy quarter-pixel settings migrate");
        var trimmed = new Appearance.Choice(false, true, 1, true, true);
        // read(tag()) must rebuild a Choice equal to the original, here with trim and slim arms
        // enabled.
        check(Appearance.Choice.read(trimmed.tag()).equals(trimmed), "trim, whole-pixel height and slim arms persist");
        // The request carries 4 in the Choice's third argument and height 999, and the check after
        // update expects the stored maskStep to be 1 under the edited set.
        var request = new Appearance.Choice(true, true, 4, false, true).tag();
        request.m_128359_("set", edited.set());
        request.m_128405_("height", 999);
        Appearance.update(old, request);
        check(Appearance.Choice.read(Appearance.settings(old).m_128469_(edited.set())).maskStep() == 1,
                "mask offset clamped");
        // fresh never sent an update, so its settings tag must be empty.
        check(Appearance.settings(fresh).m_128456_(), "appearance isolated per wearer");
        check(Appearance.Choice.read(legacy).armWidth() == Appearance.ArmWidth.AUTO,
                "old saves follow the wearer's skin");
        check(Appearance.Choice.read(Appearance.Choice.DEFAULT.tag()).armWidth() == Appearance.ArmWidth.AUTO,
                "reset preserves automatic fitting");
        // The tag is copied first so that legacy stays unchanged for the later checks that read
        // it.
        var malformed = legacy.m_6426_();
        malformed.m_128359_("armWidth", "invalid");
        check(Appearance.Choice.read(malformed).armWidth() == Appearance.ArmWidth.AUTO,
                "invalid width follows skin");
        // Every ArmWidth constant must survive a tag round trip unchanged.
        for (var width : Appearance.ArmWidth.values()) {
            var setting = new Appearance.Choice(true, true, -1, true, width);
            check(Appearance.Choice.read(setting.tag()).equals(setting),
                    "arm width roundtrip: " + width);
        }
        // The older boolean slimArms key overrides AUTO when present: false reads as NORMAL and
        // true as SLIM.
        var interim = legacy.m_6426_();
        interim.m_128379_("slimArms", false);
        check(Appearance.Choice.read(interim).armWidth() == Appearance.ArmWidth.NORMAL,
                "explicit old normal override retained");
        interim.m_128379_("slimArms", true);
        check(Appearance.Choice.read(interim).armWidth() == Appearance.ArmWidth.SLIM,
                "explicit old slim override retained");
        // The slim arms sent through the server update must be stored and synced.
        check(Appearance.Choice.read(Appearance.settings(old).m_128469_(edited.set())).slimArms(),
                "slim arms stored on server");
        check(Appearance.Choice.read(Appearance.packet(old).m_128469_("sets")
                .m_128469_(edited.set())).slimArms(), "slim arms included in viewer sync");
        // Each width is sent through update in turn, and both stored and synced copies must equal
        // the Choice just sent, so every update replaces the previous one.
        for (var width : Appearance.ArmWidth.values()) {
            var setting = new Appearance.Choice(true, true, -1, true, width);
            var update = setting.tag();
            update.m_128359_("set", edited.set());
            Appearance.update(old, update);
            check(Appearance.Choice.read(Appearance.settings(old).m_128469_(edited.set())).equals(setting),
                    "server persists arm width: " + width);
            check(Appearance.Choice.read(Appearance.packet(old).m_128469_("sets")
                    .m_128469_(edited.set())).equals(setting),
                    "viewer sync arm width: " + width);
        }
        // The snapshot is taken after the last width update, and the two rejected requests below
        // must leave the settings equal to it.
        var savedAppearance = Appearance.settings(old).m_6426_();
        request.m_128359_("set", "not_a_set");
        Appearance.update(old, request);
        check(Appearance.settings(old).equals(savedAppearance), "unknown set rejected");
        // A set can only be edited while actually worn by that wearer.
        old.m_150109_().m_6211_();
        request.m_128359_("set", edited.set());
        request.m_128379_("cape", false);
        Appearance.update(old, request);
        check(Appearance.settings(old).equals(savedAppearance), "unequipped set rejected");
        // Removing Appearance.KEY drops the stored settings before the skin checks.
        old.getPersistentData().m_128473_(Appearance.KEY);
        EvviTor.LOGGER.info("BK ARMOR APPEARANCE PASS: bounded mask height, own worn set only, persistence and wearer isolation");

        // Exercise all four independent equipment slots and reset back to skin.
        var wornSlots = new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Bits 0 to 3 of mask select HEAD, CHEST, LEGS and FEET. For example, mask 5 (0101) wears
        // pieces in HEAD and LEGS, so HAT and both trouser legs must be covered while the jacket
        // and sleeves stay visible.
        for (int mask = 0; mask < 16; mask++) {
            for (int slot = 0; slot < 4; slot++) {
                old.m_8061_(wornSlots[slot], (mask & (1 << slot)) != 0
                        ? new ItemStack(EvviTor.ALL.get(slot).get()) : ItemStack.f_41583_);
            }
            for (var part : PlayerModelPart.values()) {
                boolean expected = switch (part) {
                    case HAT -> (mask & 1) != 0;
                    case JACKET, LEFT_SLEEVE, RIGHT_SLEEVE -> (mask & 2) != 0;
                    // 0b1100 means that a piece in either LEGS or FEET hides both trouser legs.
                    case LEFT_PANTS_LEG, RIGHT_PANTS_LEG -> (mask & 0b1100) != 0;
                    default -> false;
                };
                check(SkinLayerVisibility.covered(old, part) == expected,
                        "skin coverage mask=" + mask + " part=" + part);
            }
        }
        old.m_150109_().m_6211_();
        // A set piece sitting in inventory slot 0 is only carried, so no layer may be hidden.
        old.m_150109_().m_6836_(0, new ItemStack(EvviTor.ALL.get(0).get()));
        for (var part : PlayerModelPart.values()) {
            check(!SkinLayerVisibility.covered(old, part), "carried armour cannot hide skin");
        }
        old.m_150109_().m_6211_();
        // A vanilla item in the head slot is not a SetArmourItem and must hide nothing.
        old.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        for (var part : PlayerModelPart.values()) {
            check(!SkinLayerVisibility.covered(old, part), "other armour remains unchanged");
        }
        old.m_150109_().m_6211_();
        EvviTor.LOGGER.info("BK ARMOR SKIN PASS: all 16 equipment combinations, unequipped restoration, cape unchanged, carried/other items unaffected");
        for (RegistryObject<SetArmourItem> holder : EvviTor.ALL) {
            var item = holder.get();
            var stack = new ItemStack(item);
            // 16384 is the durability every Weight returns. At damage 16382, max - 1 - damage = 1,
            // so a hit of 500 is clamped to 1; at damage 16383 no room remains and 0 comes back.
            check(stack.m_41776_() == 16384, "durability: " + item.set());
            stack.m_41721_(16382);
            check(item.damageItem(stack, 500, old, e -> {
            }) == 1, "near-break clamp");
            stack.m_41721_(16383);
            check(item.damageItem(stack, 500, old, e -> {
            }) == 0, "broken-item protection");
            // The recipe id joins the set id and the piece type's name with an underscore, looked
            // up under the mod's namespace.
            String id = item.set() + "_" + item.m_266204_().m_266355_();
            check(server.m_129894_().m_44043_(new ResourceLocation(EvviTor.MODID, id)).isPresent(), "recipe: " + id);
        }
        // Place and damage every supported player slot, then restore onto the second wearer.
        for (int slot : new int[]{0, 7, 35, 36, 37, 38, 39, 40}) {
            // slot % size cycles through the registered pieces, so any registry size yields an
            // item for every index.
            var s = new ItemStack(EvviTor.ALL.get(slot % EvviTor.ALL.size()).get());
            s.m_41721_(800);
            s.m_41714_(Component.m_237113_("saved-" + slot));
            old.m_150109_().m_6836_(slot, s);
        }
        // The damaged, renamed stacks are restored without keepInventory, and each must land in
        // its original slot with damage 0 and its custom name.
        ArmourCare.capture(old);
        ArmourCare.restore(old, fresh, false);
        for (int slot : new int[]{0, 7, 35, 36, 37, 38, 39, 40}) {
            var s = fresh.m_150109_().m_8020_(slot);
            check(ArmourCare.ours(s) && s.m_41773_() == 0
                    && s.m_41786_().getString().equals("saved-" + slot), "slot/NBT/death repair: " + slot);
        }
        // Slot 1 was never filled, so anything found there would be an extra copy.
        check(fresh.m_150109_().m_8020_(1).m_41619_(), "no extras");
        // Simulate another mod restoring its own binding after ours: never duplicate.
        ArmourCare.capture(old);
        ArmourCare.restore(old, fresh, false);
        int count = 0;
        for (int i = 0; i < 41; i++) if (ArmourCare.ours(fresh.m_150109_().m_8020_(i))) count++;
        check(count == 8, "other retention mod does not duplicate repaired armour");
        // keepInventory repair path.
        fresh.m_150109_().m_8020_(0).m_41721_(100);
        ArmourCare.capture(old);
        ArmourCare.restore(old, fresh, true);
        check(fresh.m_150109_().m_8020_(0).m_41773_() == 0, "keepInventory repair");
        old.m_150109_().m_6211_();
        fresh.m_150109_().m_6211_();
        EvviTor.LOGGER.info("BK ARMOR TEST PASS: {} registry items, {} recipes, durability/break protection, 8 inventory/equipment slots, NBT retention, no duplication and keepInventory repair", EvviTor.ALL.size(), EvviTor.ALL.size());
        // This is reached only when no check threw.
        server.m_7570_(false);
    }
}
