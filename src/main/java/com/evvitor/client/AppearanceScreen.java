/*
 * Lets the player edit appearance choices for the BK set armour worn in the head or chest slot,
 * and previews each edit live. Edits go into a draft map, and each edit is pushed through
 * AppearanceClient.preview. Every change rebuilds the widgets, so each button's label, enabled
 * state and captured choice match the current draft. Save sends every drafted set to the server.
 * Closing without saving restores the choices recorded when each set was first touched.
 */
package com.evvitor.client;

import com.evvitor.Appearance;
import com.evvitor.SetArmourItem;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;

/** In-game editor for armour appearance choices. */
public final class AppearanceScreen extends Screen {
    /**
     * Shown again when this screen closes.
     */
    private final Screen parent;
    /**
     * Snapshot of each set's choice before editing, used only to undo previews on cancel.
     */
    private final Map<String, Appearance.Choice> original = new HashMap<>();
    /**
     * Current edited choice per set id; every set read through choice ends up here, changed or
     * not.
     */
    private final Map<String, Appearance.Choice> draft = new HashMap<>();
    private EquipmentSlot slot = EquipmentSlot.HEAD;
    private int left;
    private int top;
    /**
     * Set by Save just before closing, so m_7379_ skips the rollback.
     */
    private boolean saved;

    public AppearanceScreen(Screen parent) {
        super(Component.m_237113_("Armour appearance"));
        this.parent = parent;
    }

    /**
     * Returns the set id of the item worn in the selected slot, or null when there is no player or
     * the item is not a SetArmourItem.
     */
    private String set() {
        if (this.f_96541_.f_91074_ != null
                && this.f_96541_.f_91074_.m_6844_(this.slot).m_41720_() instanceof SetArmourItem
                        item) {
            return item.set();
        }
        return null;
    }

    private Appearance.Choice choice(String set) {
        // The first lookup for a set copies the stored choice into both maps; putIfAbsent keeps
        // the earliest snapshot.
        return draft.computeIfAbsent(set, key -> {
            Appearance.Choice choice =
                    AppearanceClient.get(this.f_96541_.f_91074_, key);
            original.putIfAbsent(key, choice);
            return choice;
        });
    }

    private Button button(String label, int x, int y, int width, Button.OnPress action) {
        return this.m_142416_(
                Button.m_253074_(Component.m_237113_(label), action).m_252987_(x, y, width, 20).m_253136_());
    }

    @Override
    protected void m_7856_() {
        // Centres a 350-wide panel, keeping its top at least 4 pixels down; for example, a screen
        // 854 wide and 480 tall gives left 252 and top 125.
        this.left = (this.f_96543_ - 350) / 2;
        this.top = Math.max(4, (this.f_96544_ - 230) / 2);
        button("Helmet", this.left + 146, this.top + 28, 92,
                button -> {
                    // Switching slots must rebuild, because the controls below depend on which
                    // slot is selected.
                    this.slot = EquipmentSlot.HEAD;
                    this.m_232761_();
                });
        button("Chest / cape", this.left + 242, this.top + 28, 100,
                button -> {
                    this.slot = EquipmentSlot.CHEST;
                    this.m_232761_();
                });

        String set = set();
        if (set != null) {
            AppearanceClient.Definition definition =
                    AppearanceClient.definition(set);
            // Each lambda below captures this choice, which stays current because every change
            // rebuilds the screen.
            Appearance.Choice choice = choice(set);
            if (this.slot == EquipmentSlot.HEAD) {
                // Only clickable when the set's definition offers a dark lining.
                button("Dark interior: " + (choice.darkInterior() ? "ON" : "OFF"),
                        this.left + 146, this.top + 73, 196,
                        button -> change(set, new Appearance.Choice(choice.hideCape(),
                                !choice.darkInterior(), choice.maskStep(), choice.trim(),
                                choice.armWidth()))).f_93623_ = definition.dark();
                // maskStep stays between -1 and 1: raising subtracts one and is disabled at -1,
                // and lowering adds one and is disabled at 1; both need masks or fronts.
                button("Raise front", this.left + 146, this.top + 112, 96,
                        button -> change(set, new Appearance.Choice(choice.hideCape(),
                                choice.darkInterior(), choice.maskStep() - 1, choice.trim(),
                                choice.armWidth())))
                        .f_93623_ = (!definition.masks().isEmpty() || !definition.fronts().isEmpty())
                                && choice.maskStep() > -1;
                button("Lower front", this.left + 246, this.top + 112, 96,
                        button -> change(set, new Appearance.Choice(choice.hideCape(),
                                choice.darkInterior(), choice.maskStep() + 1, choice.trim(),
                                choice.armWidth())))
                        .f_93623_ = (!definition.masks().isEmpty() || !definition.fronts().isEmpty())
                                && choice.maskStep() < 1;
                if (!definition.masks().isEmpty() || !definition.fronts().isEmpty()) {
                    // Trimming is enabled only while the front is lowered, that is, when maskStep
                    // is 1.
                    button("Trim bottom: " + (choice.trim() ? "ON" : "OFF"), this.left + 146,
                            this.top + 137, 196,
                            button -> change(set, new Appearance.Choice(choice.hideCape(),
                                    choice.darkInterior(), choice.maskStep(), !choice.trim(),
                                    choice.armWidth()))).f_93623_ = (!definition.masks().isEmpty()
                                            || !definition.fronts().isEmpty())
                                            && choice.maskStep() > 0;
                }
            } else {
                // Disabled for sets whose definition lists no capes.
                button("Cape: " + (choice.hideCape() ? "HIDDEN" : "VISIBLE"), this.left + 146,
                        this.top + 73, 196,
                        button -> change(set, new Appearance.Choice(!choice.hideCape(),
                                choice.darkInterior(), choice.maskStep(), choice.trim(),
                                choice.armWidth()))).f_93623_ = !definition.capes().isEmpty();
                // Uses the effective width, so an AUTO choice on a slim skin shows ON and the
                // toggle is built from the opposite of what is shown.
                boolean slim = AppearanceClient.slimArms(this.f_96541_.f_91074_, choice);
                button("Slim arms: " + (slim ? "ON" : "OFF"), this.left + 146,
                        this.top + 117, 196,
                        button -> change(set, new Appearance.Choice(choice.hideCape(),
                                choice.darkInterior(), choice.maskStep(), choice.trim(),
                                !slim)));
            }
            // Puts DEFAULT into the draft; it reaches the server only if Save is pressed.
            button("Reset this set", this.left + 146, this.top + 162, 196,
                    button -> change(set, Appearance.Choice.DEFAULT));
        }

        button("Cancel", this.left + 146, this.top + 196, 96, button -> this.m_7379_());
        button("Save", this.left + 246, this.top + 196, 96, button -> {
            // Sends every set in the draft, including ones that were opened but left unchanged.
            draft.forEach(AppearanceClient::save);
            // Must be set before closing, or the close path would undo the previews just saved.
            saved = true;
            this.m_7379_();
        });
    }

    private void change(String set, Appearance.Choice choice) {
        // Preview then rebuild, so the player model and the buttons both show the new choice.
        draft.put(set, choice);
        AppearanceClient.preview(set, choice);
        this.m_232761_();
    }

    @Override
    public void m_7379_() {
        if (!saved) {
            // Restores only the sets this screen touched, writing their snapshots back into the
            // local preview map.
            original.forEach(AppearanceClient::preview);
        }
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen, then draws the 350 by 225 panel and the centred title.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0101018);
        graphics.m_280509_(left, top, left + 350, top + 225, 0xF0242630);
        graphics.m_280653_(this.f_96547_, this.f_96539_, left + 175, top + 9, 0xFFFFFF);
        if (this.f_96541_.f_91074_ != null) {
            // The player model turns to follow the mouse, measured from a point inside the left
            // part of the panel.
            InventoryScreen.m_274545_(graphics, left + 73, top + 196,
                    65, left + 73 - mouseX, top + 90 - mouseY, this.f_96541_.f_91074_);
        }
        String set = set();
        if (set == null) {
            graphics.m_280554_(this.f_96547_,
                    Component.m_237113_("Equip BK's armour in this slot to customise it."),
                    left + 146, top + 68, 196, 0xDDDDEE);
        } else {
            graphics.m_280614_(this.f_96547_,
                    this.f_96541_.f_91074_.m_6844_(slot).m_41786_(), left + 146, top + 55,
                    0xFFFFFF, false);
            AppearanceClient.Definition definition = AppearanceClient.definition(set);
            Appearance.Choice choice = choice(set);
            if (slot == EquipmentSlot.HEAD) {
                graphics.m_280056_(this.f_96547_,
                        "Front height: " + String.format(Locale.ROOT, "%+d px",
                                -choice.maskStep()), left + 146, top + 99, 0xC6CCD8, false);
                if (definition.masks().isEmpty() && definition.fronts().isEmpty()) {
                    graphics.m_280554_(this.f_96547_,
                            Component.m_237113_("This helmet has no adjustable front."),
                            left + 146, top + 137, 196, 0xA6ABB8);
                }
            } else {
                if (definition.capes().isEmpty()) {
                    graphics.m_280056_(this.f_96547_, "This set has no removable cape.",
                            left + 146, top + 100, 0xA6ABB8, false);
                }
                // Explains the reset button: AUTO follows the skin, and any explicit width can
                // return to AUTO through the reset.
                graphics.m_280056_(this.f_96547_,
                        choice.armWidth() == Appearance.ArmWidth.AUTO
                                ? "Following your skin's arm width."
                                : "Reset to follow your skin.",
                        left + 146, top + 143, 0xA6ABB8, false);
            }
        }
        // Called last, so the buttons draw over the custom background.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
