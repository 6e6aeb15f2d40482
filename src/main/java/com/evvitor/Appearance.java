/*
 * Stores each player's per-set display choices in the player's persistent data under KEY, one
 * compound per set id, and sends them to clients. read() builds a Choice from an incoming request,
 * the compact constructor normalises it, and tag() writes it back. update() first checks that the
 * set id is in Catalogue and that the player has a piece of that set among the stacks from
 * m_6168_. It then saves the choice and sends the whole map from packet() to every player returned
 * by m_11314_.
 */
package com.evvitor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Persistent armour display choices. Stored as one compound keyed by set id on the player,
 * so all players on the server know how every set is worn.
 */
public final class Appearance {

    /**
     * Persistent-data key for the map from set id to saved Choice; AppearanceEvents.clone uses the
     * same key to carry the map to a cloned player.
     */
    public static final String KEY = "evvitor_appearance";

    /**
     * AUTO is the default, and the fallback whenever a saved width is missing or is not one of
     * these names.
     */
    public enum ArmWidth {
        AUTO,
        NORMAL,
        SLIM
    }

    /**
     * maskStep always ends in the range -1 to 1, because every constructor goes through the
     * compact one.
     */
    public record Choice(boolean hideCape, boolean darkInterior, int maskStep, boolean trim, ArmWidth armWidth) {

        public static final Choice DEFAULT = new Choice(false, false, 0, false, ArmWidth.AUTO);

        public Choice(boolean hideCape, boolean darkInterior, int maskStep) {
            this(hideCape, darkInterior, maskStep, false, ArmWidth.AUTO);
        }

        public Choice(boolean hideCape, boolean darkInterior, int maskStep, boolean trim) {
            this(hideCape, darkInterior, maskStep, trim, ArmWidth.AUTO);
        }

        /**
         * A boolean here always picks an explicit width, SLIM for true and NORMAL for false, never
         * AUTO.
         */
        public Choice(boolean hideCape, boolean darkInterior, int maskStep, boolean trim, boolean slimArms) {
            this(hideCape, darkInterior, maskStep, trim, slimArms ? ArmWidth.SLIM : ArmWidth.NORMAL);
        }

        /**
         * Clamps maskStep, so 5 becomes 1 and -7 becomes -1, and turns a null armWidth into AUTO.
         */
        public Choice {
            maskStep = Math.max(-1, Math.min(1, maskStep));
            if (armWidth == null) {
                armWidth = ArmWidth.AUTO;
            }
        }

        /**
         * True only for SLIM; AUTO and NORMAL both give false.
         */
        public boolean slimArms() {
            return armWidth == ArmWidth.SLIM;
        }

        public CompoundTag tag() {
            CompoundTag out = new CompoundTag();
            out.m_128379_("cape", hideCape);
            out.m_128379_("dark", darkInterior);
            out.m_128405_("height", maskStep);
            out.m_128379_("trim", trim);
            out.m_128359_("armWidth", armWidth.name());
            return out;
        }

        public static Choice read(CompoundTag tag) {
            // Newer tags carry the step under "height". Otherwise an older "mask" value is divided
            // by 4 and rounded: mask 6 gives 1.5, rounds to 2 and is then clamped to 1, while mask
            // -3 gives -0.75 and rounds to -1.
            int step = tag.m_128441_("height") ? tag.m_128451_("height") : Math.round(tag.m_128451_("mask") / 4F);
            ArmWidth arms = ArmWidth.AUTO;
            // An "armWidth" string wins over the older "slimArms" flag, and a name that valueOf
            // rejects falls back to AUTO instead of failing the read.
            if (tag.m_128441_("armWidth")) {
                try {
                    arms = ArmWidth.valueOf(tag.m_128461_("armWidth"));
                } catch (IllegalArgumentException ignored) {
                    arms = ArmWidth.AUTO;
                }
            } else if (tag.m_128441_("slimArms")) {
                // Older saved choices have a boolean slimArms; honor it as an explicit override.
                arms = tag.m_128471_("slimArms") ? ArmWidth.SLIM : ArmWidth.NORMAL;
            }
            return new Choice(tag.m_128471_("cape"), tag.m_128471_("dark"), step,
                    tag.m_128471_("trim"), arms);
        }
    }

    public static boolean known(String set) {
        return Catalogue.SETS.stream().anyMatch(s -> s.id().equals(set));
    }

    public static CompoundTag settings(ServerPlayer player) {
        return player.getPersistentData().m_128469_(KEY);
    }

    public static CompoundTag packet(ServerPlayer player) {
        CompoundTag out = new CompoundTag();
        out.m_128362_("player", player.m_20148_());
        out.m_128365_("sets", settings(player).m_6426_());
        return out;
    }

    /**
     * If the set is unknown or the player has no piece of it, the call returns without saving or
     * sending anything.
     */
    public static void update(ServerPlayer player, CompoundTag requested) {
        String set = requested.m_128461_("set");
        if (!known(set)) return;
        boolean wearsSet = false;
        for (ItemStack stack : player.m_6168_()) {
            if (stack.m_41720_() instanceof SetArmourItem item && item.set().equals(set)) {
                wearsSet = true;
            }
        }
        if (!wearsSet) return;
        // The map is changed and put back under KEY, replacing any earlier choice for the same set
        // id.
        CompoundTag sets = settings(player).m_6426_();
        sets.m_128365_(set, Choice.read(requested).tag());
        player.getPersistentData().m_128365_(KEY, sets);

        // The packet is built after the save, so recipients see the new choice.
        CompoundTag packet = packet(player);
        for (ServerPlayer online : player.f_8924_.m_6846_().m_11314_()) {
            AppearanceNet.toClient(online, packet);
        }
    }
}
