// Stand-in for Minecraft's chat Component: literal text or a translation key.
package net.minecraft.network.chat;

public interface Component {
    /** The literal text, or the translation key (no language is loaded by the stand-in). */
    String getString();

    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true); }

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false); }
}
