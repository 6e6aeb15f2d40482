/*
 * Checks what the mod registers once it has loaded. The 585 catalogue pieces must appear in the
 * item registry and in the mod's creative tab, in catalogue order. Each piece's material, tooltip
 * and texture must follow its set's weight class. damageItem must never let a piece use up its
 * final point. Items come through TestGame.stack, so the mod is loaded once per JVM, and the
 * launch message is read from the single self-test process that ServerJobsTest also uses.
 */
package com.evvitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.*;

import org.junit.jupiter.api.Test;

/** Issue "build": the items and the creative tab the mod registers when Forge loads it. */
class RegistrationTest {

    /**
     * The cast fails the test if the id resolves to an item that is not a SetArmourItem.
     */
    static SetArmourItem piece(String name) {
        return (SetArmourItem) TestGame.stack("bks_armor:" + name).m_41720_();
    }

    /**
     * Gives the item's registry key as "namespace:path" text; ServerJobsTest also uses it to
     * compare dropped stacks by id.
     */
    static String id(ItemStack stack) {
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }

    @Test
    void everyCataloguePieceIsRegisteredInOrderAndShownInTheTab() throws Exception {
        SetArmourItem first = piece("banished_knight_helmet");
        List<String> expected = new ArrayList<>();
        // Expected ids come in set order, then piece order within each set: set banished_knight
        // with piece helmet gives bks_armor:banished_knight_helmet.
        Catalogue.SETS.forEach(set -> set.pieces().forEach(p -> expected.add("bks_armor:" + set.id() + "_" + p)));
        // Only the mod's own namespace is kept, and the order of this list is what the equality
        // check below relies on.
        List<String> items = BuiltInRegistries.f_257033_.m_6566_().stream()
                .map(ResourceLocation::toString).filter(id -> id.startsWith("bks_armor:")).toList();
        // With 585 pieces, the first id sits at index 0 and the last at index 584.
        assertEquals(585, Catalogue.pieceCount());
        assertEquals(expected, items);
        assertEquals("bks_armor:banished_knight_helmet", items.get(0));
        assertEquals("bks_armor:albinauric_helmet", items.get(584)); // albinauric: only a helmet, last

        // The tab is found by its key bks_armor:armor; its title key, icon and contents are
        // checked in turn.
        CreativeModeTab tab = BuiltInRegistries.f_279662_.m_7745_(new ResourceLocation("bks_armor", "armor"));
        assertEquals("itemGroup.bks_armor", tab.m_40786_().getString());
        // assertSame requires the icon to be the very first registered piece, not just an equal
        // one.
        assertSame(first, tab.m_40787_().m_41720_());
        assertEquals(expected, tab.m_261235_().stream().map(RegistrationTest::id).toList());
        // The launcher's log must report the same count, 585 items, plus exactly one tab.
        String launched = ServerJobsTest.selfTest().output();
        assertTrue(launched.contains("Registered 585 items and 1 creative tabs"), launched);
    }

    @Test
    void materialFollowsTheSetsWeightClass() {
        // Each row holds a set, its weight name for the tooltip key and the expected repair item.
        // The row index w is the weight class: it picks the DEFENCE and ENCHANTMENT rows, and w +
        // 1 is expected from m_6651_, so light gives 1 and ultra_heavy gives 4.
        Object[][] weights = {{"blue_cloth", "light", Items.f_42454_}, {"iron", "medium", Items.f_42416_},
                {"banished_knight", "heavy", Items.f_42415_}, {"briar", "ultra_heavy", Items.f_42418_}};
        for (int w = 0; w < 4; w++) {
            String set = (String) weights[w][0];
            // Piece names are the set plus each type's m_266355_ text, so each set in the table
            // must register a piece for every type.
            for (ArmorItem.Type type : ArmorItem.Type.values()) {
                SetArmourItem item = piece(set + "_" + type.m_266355_());
                ArmorMaterial material = item.m_40401_();
                ItemStack stack = new ItemStack(item);
                // DEFENCE is indexed first by weight class, then by the type's ordinal.
                assertEquals(Catalogue.DEFENCE[w][type.ordinal()], material.m_7366_(type));
                assertEquals(w + 1, material.m_6651_());
                assertEquals(Catalogue.ENCHANTMENT[w], material.m_6646_());
                // This value is the same for every set and every type.
                assertEquals(16384, stack.m_41776_());
                assertSame(weights[w][2], material.m_6230_().m_43908_()[0].m_41720_());
                // Only the first class, blue_cloth, expects the first sound; every heavier class
                // expects the other one.
                assertSame(w == 0 ? SoundEvents.f_11678_ : SoundEvents.f_11677_, material.m_7344_());
                assertEquals(1, item.m_41459_());
                List<Component> tip = new ArrayList<>();
                // With a null level, the tooltip must hold exactly two lines, and the expected
                // strings are the translation keys themselves.
                item.m_7373_(stack, null, tip, TooltipFlag.f_256752_);
                assertEquals(List.of("weight.bks_armor." + weights[w][1], "tooltip.bks_armor.soulbound"),
                        tip.stream().map(Component::getString).toList());
                assertEquals(ChatFormatting.GRAY, ((MutableComponent) tip.get(0)).colour());
                assertEquals(ChatFormatting.DARK_GRAY, ((MutableComponent) tip.get(1)).colour());
                // The texture is named after the set, not the piece, so all four pieces of iron
                // share bks_armor:textures/models/armor/iron.png.
                assertEquals("bks_armor:textures/models/armor/" + set + ".png",
                        item.getArmorTexture(stack, null, type.m_266308_(), null));
            }
        }
    }

    @Test
    void armourNeverTakesItsLastPoint() {
        SetArmourItem item = piece("briar_chestplate");
        ItemStack stack = new ItemStack(item);
        // A positive amount is passed on unchanged, and a negative one is clamped to 0.
        assertEquals(7, item.damageItem(stack, 7, null, e -> {}));
        assertEquals(0, item.damageItem(stack, -5, null, e -> {}));
        // At 16382 only 1 of the 500 asked for is passed on, and at 16383 none is. The count
        // therefore stops one short of the 16384 checked above.
        stack.m_41721_(16382);
        assertEquals(1, item.damageItem(stack, 500, null, e -> {}));
        stack.m_41721_(16383);
        assertEquals(0, item.damageItem(stack, 500, null, e -> {}));
    }
}
