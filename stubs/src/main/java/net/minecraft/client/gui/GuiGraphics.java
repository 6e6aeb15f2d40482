// Stand-in for Minecraft's GuiGraphics: records the text it draws, with its position.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public record Text(String text, int x, int y) {}

    public final List<Text> drawn = new ArrayList<>();

    /**
     * Draws nothing here, unlike Minecraft.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {}

    public void m_280653_(Font font, Component text, int x, int y, int colour) {
        drawn.add(new Text(text.getString(), x - font.m_92895_(text.getString()) / 2, y));
    }

    /**
     * Width is ignored; Minecraft wraps the text to it.
     */
    public void m_280554_(Font font, Component text, int x, int y, int width, int colour) { drawn.add(new Text(text.getString(), x, y)); }

    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) { return m_280056_(font, text.getString(), x, y, colour, shadow); }

    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        drawn.add(new Text(text, x, y));
        return x + font.m_92895_(text);
    }
}
