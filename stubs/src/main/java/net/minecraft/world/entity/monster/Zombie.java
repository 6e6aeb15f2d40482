// Stand-in for Minecraft's Zombie: a mob that can wear armour.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Zombie extends Mob {
    public Zombie(Level level) { super(level); }
}
