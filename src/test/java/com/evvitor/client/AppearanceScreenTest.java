/*
 * Drives the appearance editor the way a player would, through the inventory button and the editor
 * screen. definitions writes an appearance.json for three sets into a temporary pack:
 * banished_knight with cape, mask and dark interior, beast_champion with only a cape, and blaidd
 * with only a front. The pack is added before all tests and removed after them, each time followed
 * by AppearanceClient.reload. wearing equips both a server player and its local copy. click
 * presses a widget found by its label, and the tests compare the widgets' labels and active flags,
 * the drawn text, AppearanceClient's previews and what Save stores.
 */
package com.evvitor.client;

import static net.minecraft.world.entity.EquipmentSlot.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evvitor.Appearance;
import com.evvitor.Appearance.ArmWidth;
import com.evvitor.Appearance.Choice;
import com.evvitor.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppearanceScreenTest {
    static final Minecraft MC = Minecraft.m_91087_();
    static Path pack;

    @BeforeAll
    static void definitions() throws Exception {
        pack = Files.createTempDirectory("pack");
        Path file = Files.createDirectories(pack.resolve("assets/bks_armor")).resolve("appearance.json");
        // The JSON is written with single quotes, then swapped to double quotes before it is
        // saved.
        Files.writeString(file, ("{'banished_knight':{'capes':['cape'],'masks':['mask'],'fronts':[],'dark':true,'liningUV':[0,0]},"
                + "'beast_champion':{'capes':['cape'],'masks':[],'fronts':[],'dark':false,'liningUV':[0,0]},"
                + "'blaidd':{'capes':[],'masks':[],'fronts':['front'],'dark':false,'liningUV':[0,0]}}").replace('\'', '"'));
        MC.m_91098_().packs.add(pack);
        AppearanceClient.reload();
    }

    @AfterAll
    static void restore() {
        MC.m_91098_().packs.remove(pack);
        AppearanceClient.reload();
    }

    /** A player on a new server, also the local player, wearing the given pieces. */
    static ServerPlayer wearing(String helmet, String chest) {
        ServerPlayer player = TestGame.join(TestGame.server(), "Tarnished");
        // Both the server player and the local player get the pieces, so the screen, which reads
        // the local player, and Save, which goes to the server, agree.
        for (var entity : List.of(player, TestGame.local(player))) {
            entity.m_8061_(HEAD, TestGame.stack("bks_armor:" + helmet));
            entity.m_8061_(CHEST, TestGame.stack("bks_armor:" + chest));
        }
        return player;
    }

    /** Label to active, for the widgets of the open screen. */
    static Map<String, Boolean> widgets() {
        Map<String, Boolean> out = new TreeMap<>();
        // A TreeMap keyed by label makes the comparison ignore order; if two widgets shared a
        // label, the later one would overwrite the first.
        MC.f_91080_.m_6702_().forEach(w -> out.put(w.m_6035_().getString(), w.f_93623_));
        return out;
    }

    static void click(String label) {
        AbstractWidget widget = MC.f_91080_.m_6702_().stream()
                .filter(w -> w.m_6035_().getString().equals(label)).findFirst().orElseThrow();
        // Every point of the screen is tried until one lies on the widget. That click must be
        // handled, and a widget with no such point fails the test.
        for (int x = 0; x < MC.f_91080_.f_96543_; x++)
            for (int y = 0; y < MC.f_91080_.f_96544_; y++)
                if (widget.m_5953_(x, y)) {
                    assertTrue(MC.f_91080_.m_6375_(x, y, 0), label);
                    return;
                }
        fail(label);
    }

    static String drawn() {
        GuiGraphics graphics = new GuiGraphics();
        MC.f_91080_.m_88315_(graphics, 0, 0, 0);
        return graphics.drawn.toString();
    }

    static Map<String, Boolean> map(Object... pairs) {
        // Starts with the four buttons that are always present, all active; the pairs then add
        // entries or override them.
        Map<String, Boolean> out = new TreeMap<>(Map.of("Helmet", true, "Chest / cape", true, "Cancel", true, "Save", true));
        for (int i = 0; i < pairs.length; i += 2) out.put((String) pairs[i], (Boolean) pairs[i + 1]);
        return out;
    }

    @Test
    void editsFromTheInventory() {
        ServerPlayer player = wearing("banished_knight_helmet", "beast_champion_chestplate");
        LocalPlayer local = MC.f_91074_;
        // A slim model makes the automatic arm width read as slim, which is why the chest tab
        // later offers "Slim arms: ON".
        local.modelName = "slim";
        InventoryScreen inventory = new InventoryScreen(local);
        MC.m_91152_(inventory);
        click("Appearance");
        click("Lower front");
        // One Lower click is enough to disable Lower front.
        assertFalse(widgets().get("Lower front"));
        click("Trim bottom: OFF");
        click("Dark interior: OFF");
        // The edit is already visible in AppearanceClient before Save is pressed.
        assertEquals(new Choice(false, true, 1, true, ArmWidth.AUTO), AppearanceClient.get(local, "banished_knight"));
        click("Raise front");
        // Two Raise clicks from there disable Raise front, and the trim toggle becomes inactive
        // too.
        click("Raise front");
        assertEquals(map("Dark interior: ON", true, "Raise front", false, "Lower front", true,
                "Trim bottom: ON", false, "Reset this set", true), widgets());
        assertTrue(drawn().matches(".*banished_knight_helmet.*Front height: \\+1 px.*"));
        click("Chest / cape");
        click("Slim arms: ON");
        click("Cape: VISIBLE");
        // Toggling slim arms off and hiding the cape gives NORMAL arms instead of AUTO.
        assertEquals(new Choice(true, false, 0, false, ArmWidth.NORMAL), AppearanceClient.get(local, "beast_champion"));
        click("Cancel");
        // Cancel returns to the very same inventory screen and resets both sets' previews to
        // DEFAULT.
        assertSame(inventory, MC.f_91080_);
        assertEquals(Choice.DEFAULT, AppearanceClient.get(local, "banished_knight"));
        assertEquals(Choice.DEFAULT, AppearanceClient.get(local, "beast_champion"));

        click("Appearance");
        click("Lower front");
        click("Chest / cape");
        click("Cape: VISIBLE");
        // Reset this set, pressed on the chest tab, resets only beast_champion; the helmet change
        // survives the Save.
        click("Reset this set");
        click("Save");
        assertSame(inventory, MC.f_91080_);
        CompoundTag stored = Appearance.settings(player);
        assertEquals(new Choice(false, false, 1), Choice.read(stored.m_128469_("banished_knight")));
        // Even the reset set is stored, as an entry that reads as DEFAULT.
        assertTrue(stored.m_128441_("beast_champion"));
        assertEquals(Choice.DEFAULT, Choice.read(stored.m_128469_("beast_champion")));
    }

    @Test
    void buttonsFollowDefinitionAndPieces() {
        // blaidd's definition has a front but no cape, mask or dark interior, so only the front
        // height buttons are active.
        wearing("blaidd_helmet", "blaidd_chestplate");
        MC.m_91152_(new AppearanceScreen(null));
        // Fronts alone make the front movable.
        assertEquals(map("Dark interior: OFF", false, "Raise front", true, "Lower front", true,
                "Trim bottom: OFF", false, "Reset this set", true), widgets());
        // black_knife has no entry in this pack's definitions: every helmet option is inactive and
        // no trim button appears.
        MC.f_91074_.m_8061_(HEAD, TestGame.stack("bks_armor:black_knife_helmet"));
        click("Helmet");
        assertEquals(map("Dark interior: OFF", false, "Raise front", false, "Lower front", false,
                "Reset this set", true), widgets());
        click("Chest / cape");
        // Without a cape in blaidd's definition the cape toggle is inactive, while slim arms stays
        // available.
        assertEquals(map("Cape: VISIBLE", false, "Slim arms: OFF", true, "Reset this set", true), widgets());
        // With the chest slot empty only the four fixed buttons remain, and the screen asks for a
        // piece instead.
        MC.f_91074_.m_8061_(CHEST, ItemStack.f_41583_);
        click("Chest / cape");
        assertEquals(map(), widgets());
        assertTrue(drawn().contains("Equip BK's armour in this slot to customise it."));
    }

    @Test
    void loggingOutClearsAll() {
        // Another player on the same server as Tarnished wears the set, so the update reaches the
        // local client.
        ServerPlayer other = TestGame.join(wearing("banished_knight_helmet", "banished_knight_chestplate").f_8924_, "Other");
        other.m_8061_(HEAD, TestGame.stack("bks_armor:banished_knight_helmet"));
        CompoundTag request = new Choice(true, false, 0).tag();
        request.m_128359_("set", "banished_knight");
        Appearance.update(other, request);
        LocalPlayer local = MC.f_91074_;
        AppearanceClient.preview("banished_knight", new Choice(false, true, 0));
        assertTrue(AppearanceClient.get(other, "banished_knight").hideCape());
        // After this call both the received choice and the local preview read as DEFAULT again.
        MC.m_91320_(null);
        assertEquals(Choice.DEFAULT, AppearanceClient.get(other, "banished_knight"));
        assertEquals(Choice.DEFAULT, AppearanceClient.get(local, "banished_knight"));
    }
}
