// Stand-in for Minecraft's Entity with Forge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final Level level;
    protected UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    /**
     * In this stub the entity's own tick raises this count; in Minecraft the level raises it just
     * before calling tick.
     */
    public int f_19797_;

    protected Entity(Level level) { this.level = level; }

    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    public CompoundTag getPersistentData() { return persistentData; }

    /** One game tick. */
    public void m_8119_() { f_19797_++; }
}
