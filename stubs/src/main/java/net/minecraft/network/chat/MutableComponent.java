// Stand-in for Minecraft's MutableComponent: text with an optional colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private ChatFormatting colour;

    MutableComponent(String text, boolean translatable) { this.text = text; this.translatable = translatable; }

    public MutableComponent m_130940_(ChatFormatting formatting) { colour = formatting; return this; }

    /** The colour given by withStyle, or null. */
    public ChatFormatting colour() { return colour; }

    public boolean translatable() { return translatable; }

    @Override public String getString() { return text; }
    @Override public String toString() { return text; }
}
