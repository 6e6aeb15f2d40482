// Stand-in for Minecraft's player inventory screen (176 x 166, centred).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    public int f_97735_;
    public int f_97736_;

    public InventoryScreen(Player player) { super(Component.m_237115_("container.crafting")); }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - 176) / 2;
        f_97736_ = (f_96544_ - 166) / 2;
    }

    /** Draws the entity, looking towards the mouse; the stand-in records its name. */
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        graphics.drawn.add(new GuiGraphics.Text("[" + (entity instanceof Player p ? p.m_36316_().getName() : "entity") + "]", x, y));
    }
}
