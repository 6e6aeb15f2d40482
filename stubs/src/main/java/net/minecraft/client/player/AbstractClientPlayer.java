// Stand-in for Minecraft's AbstractClientPlayer: a player as a client sees it, with its skin model.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    /** "default" or "slim". */
    public String modelName = "default";

    protected AbstractClientPlayer(Level level, GameProfile profile) { super(level, profile); }

    public String m_108564_() { return modelName; }
}
