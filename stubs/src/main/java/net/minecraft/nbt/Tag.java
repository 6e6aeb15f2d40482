// Stand-in for Minecraft's NBT tag (bks_armor's build host): only what the mod calls.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
    /** Deep copy. */
    Tag m_6426_();
}
