// Stand-in for Minecraft's Level: its side and its game rules.
package net.minecraft.world.level;

public class Level {
    public final boolean f_46443_;
    private final GameRules rules = new GameRules();

    public Level(boolean clientSide) { f_46443_ = clientSide; }

    public GameRules m_46469_() { return rules; }
}
