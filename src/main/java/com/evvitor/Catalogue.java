/*
 * Fixed table of armour sets, each with an id, a weight class name and the names of its pieces,
 * plus per-weight stat arrays. weight() turns a set's class name into an index from 0 to 3. That
 * index lines up with WEIGHTS, with the four rows of DEFENCE and with the four entries of
 * ENCHANTMENT. EvviTor walks SETS to register one item per listed piece, and Appearance.known
 * checks ids against it. The lists are built with List.of and cannot be changed at runtime.
 */
package com.evvitor;

import java.util.List;

/**
 * Every armour set with its weight class and the pieces it comes with.
 */
public final class Catalogue {
    /**
     * Private constructor; only the static members are used.
     */
    private Catalogue() {
    }

    /**
     * pieces names which armour types exist for the set. EvviTor registers a type only when its
     * name appears here, so a set listing only "helmet" gets a single item.
     */
    public record Set(String id, String weight, List<String> pieces) {
        /**
         * The two-argument form gives the full four-piece list in helmet, chestplate, leggings,
         * boots order.
         */
        public Set(String id, String weight) {
            this(id, weight, List.of("helmet", "chestplate", "leggings", "boots"));
        }

        /**
         * List.copyOf takes an unmodifiable copy, so later changes to the caller's list do not
         * reach the set, and a null list or null element throws NullPointerException.
         */
        public Set {
            pieces = List.copyOf(pieces);
        }
    }

    /**
     * Total number of items EvviTor registers: four per full set, and one for the helmet-only set.
     */
    public static int pieceCount() {
        // Sums piece counts over SETS: a four-piece set adds 4 and the helmet-only set adds 1. The
        // result changes whenever a set or piece is added or removed.
        return SETS.stream().mapToInt(s -> s.pieces().size()).sum();
    }


    /**
     * Order matters. EvviTor registers items in this order, and its first piece, the
     * banished_knight helmet, is the creative tab icon. Ids are stored as keys in saved appearance
     * data and form registry names, so renaming one orphans both. known() and weight() look sets
     * up by exact id, and weight() takes the first match.
     */
    public static final List<Set> SETS = List.of(
    new Set("banished_knight", "heavy"),
    new Set("beast_champion", "heavy"),
    new Set("black_knife", "medium"),
    new Set("blackflame_monk", "medium"),
    new Set("blaidd", "heavy"),
    new Set("bloodhound_knight", "medium"),
    new Set("blue_cloth", "light"),
    new Set("blue_silver", "medium"),
    new Set("briar", "ultra_heavy"),
    new Set("carian_knight", "medium"),
    new Set("cleanrot_knight", "heavy"),
    new Set("confessor", "light"),
    new Set("crucible_axe", "ultra_heavy"),
    new Set("cuckoo_knight", "heavy"),
    new Set("elden_lord", "heavy"),
    new Set("eccentric", "medium"),
    new Set("general_radahn", "ultra_heavy"),
    new Set("godrick_knight", "heavy"),
    new Set("godrick_soldier", "medium"),
    new Set("hoslow", "medium"),
    new Set("iron", "medium"),
    new Set("knight", "heavy"),
    new Set("kaiden", "medium"),
    new Set("nights_cavalry", "heavy"),
    new Set("noble", "light"),
    new Set("raging_wolf", "medium"),
    new Set("royal_knight", "medium"),
    new Set("scaled", "heavy"),
    new Set("royal_remains", "medium"),
    new Set("vagabond_knight", "medium"),
    new Set("veteran", "ultra_heavy"),
    new Set("zamor", "medium"),
    new Set("silver_grooved", "heavy"),
    new Set("steel", "ultra_heavy"),
    new Set("alva", "heavy"),
    new Set("drakeblood", "ultra_heavy"),
    new Set("dragonslayer", "heavy"),
    new Set("black_knight", "ultra_heavy"),
    new Set("night", "medium"),
    new Set("oathseeker_knight", "medium"),
    new Set("rakshasa", "heavy"),
    new Set("solitude", "ultra_heavy"),
    new Set("rellana", "heavy"),
    new Set("verdigris", "ultra_heavy"),
    new Set("morne", "ultra_heavy"),
    new Set("armour_of_the_sun", "heavy"),
    new Set("eastern", "medium"),
    new Set("nameless_knight", "heavy"),
    new Set("elite_knight", "heavy"),
    new Set("black_knight_ds", "ultra_heavy"),
    new Set("exile", "ultra_heavy"),
    new Set("outrider_knight", "heavy"),
    new Set("fallen_knight", "medium"),
    new Set("black_iron", "ultra_heavy"),
    new Set("faraam", "heavy"),
    new Set("pontiff_knight", "medium"),
    new Set("brass", "medium"),
    new Set("fire_witch", "heavy"),
    new Set("firelink", "heavy"),
    new Set("sellsword", "medium"),
    new Set("cathedral_knight", "ultra_heavy"),
    new Set("gundyr", "ultra_heavy"),
    new Set("silver_knight", "ultra_heavy"),
    new Set("havel", "ultra_heavy"),
    new Set("herald", "medium"),
    new Set("sunless", "medium"),
    new Set("sunset", "heavy"),
    new Set("dancer", "heavy"),
    new Set("knight_ds", "heavy"),
    new Set("winged_knight", "ultra_heavy"),
    new Set("wolf_knight", "heavy"),
    new Set("dragonscale", "heavy"),
    new Set("lothric_knight", "heavy"),
    new Set("horned_warrior", "ultra_heavy"),
    new Set("lionel", "ultra_heavy"),
    new Set("snow_witch", "light"),
    new Set("bandit", "light"),
    new Set("vulgar_militia", "light"),
    new Set("godrick_foot_soldier", "light"),
    new Set("raya_lucaria_foot_soldier", "light"),
    new Set("leyndell_foot_soldier", "light"),
    new Set("radahn_foot_soldier", "light"),
    new Set("haligtree_foot_soldier", "light"),
    new Set("mausoleum_foot_soldier", "light"),
    new Set("highwayman", "light"),
    new Set("leyndell_knight", "heavy"),
    new Set("redmane_knight", "heavy"),
    new Set("gelmir_knight", "heavy"),
    new Set("haligtree_knight", "heavy"),
    new Set("raya_lucaria_soldier", "medium"),
    new Set("leyndell_soldier", "medium"),
    new Set("redmane_soldier", "medium"),
    new Set("haligtree_soldier", "medium"),
    new Set("mausoleum_soldier", "medium"),
    new Set("mausoleum_knight", "heavy"),
    new Set("exile_soldier", "heavy"),
    new Set("messmer_soldier", "heavy"),
    new Set("astrologer", "light"),
    new Set("aristocrat", "light"),
    new Set("blue_festive", "light"),
    new Set("errant_sorcerer", "medium"),
    new Set("old_aristocrat", "light"),
    new Set("page", "light"),
    new Set("spellblade", "light"),
    new Set("traveler", "light"),
    new Set("fire_knight", "medium"),
    new Set("mirrah_chain", "medium"),
    new Set("northern", "medium"),
    new Set("deserter", "medium"),
    new Set("ordained", "light"),
    new Set("millwood", "heavy"),
    new Set("wylder", "heavy"),
    new Set("undead_legion", "heavy"),
    new Set("assassin", "light"),
    new Set("drang", "heavy"),
    new Set("painting_guardian", "light"),
    new Set("fingerprint", "heavy"),
    new Set("ronin", "medium"),
    new Set("champion", "medium"),
    new Set("drake_knight", "heavy"),
    new Set("maliketh", "heavy"),
    new Set("executioner", "ultra_heavy"),
    new Set("brigand", "medium"),
    new Set("leonhard", "medium"),
    new Set("vilhelm", "ultra_heavy"),
    new Set("lapp", "ultra_heavy"),
    new Set("shira", "light"),
    new Set("pyromancer", "light"),
    new Set("cleric", "light"),
    new Set("smough", "ultra_heavy"),
    new Set("catarina", "ultra_heavy"),
    new Set("malenia", "medium"),
    new Set("omen", "ultra_heavy"),
    new Set("perfumer", "light"),
    new Set("traveling_perfumer", "light"),
    new Set("prisoner", "light"),
    new Set("preceptor", "light"),
    new Set("nomadic_merchant", "light"),
    new Set("house_marais", "light"),
    new Set("consort", "light"),
    new Set("bull_goat", "ultra_heavy"),
    new Set("battlemage", "light"),
    new Set("azur", "light"),
    new Set("alberich", "light"),
    new Set("all_knowing", "heavy"),
    new Set("lusat", "light"),
    new Set("albinauric", "light", List.of("helmet"))
    );

    /**
     * Defence values, one row per weight class in the order of WEIGHTS.
     */
    public static final int[][] DEFENCE = {
    {2, 5, 3, 2},
    {3, 6, 5, 2},
    {3, 8, 6, 3},
    {4, 9, 7, 4}
    };

    /**
     * Four values, the same count as WEIGHTS and as the rows of DEFENCE, so an index from weight()
     * stays in range for each of them.
     */
    public static final int[] ENCHANTMENT = {12, 9, 10, 15};

    /** Weight class of a set as an index, 0 for light up to 3 for ultra heavy. */
    public static int weight(String set) {
        // An id not in SETS throws NoSuchElementException from orElseThrow rather than giving a
        // default index.
        String weight = SETS.stream().filter(s -> s.id().equals(set)).findFirst().orElseThrow().weight();
        // Example: blaidd is "heavy" and gives 2, and briar is "ultra_heavy" and gives 3. Any
        // class string not matched above, not only "ultra_heavy", also gives 3.
        return switch (weight) {
            case "light" -> 0;
            case "medium" -> 1;
            case "heavy" -> 2;
            default -> 3;
        };
    }

    /**
     * Positions match weight()'s results, so WEIGHTS[weight(id)] gives back the class name for
     * each of the four names used in SETS.
     */
    public static final String[] WEIGHTS = {"light", "medium", "heavy", "ultra_heavy"};

}
