// Stand-in for Minecraft's DamageSource: what killed an entity.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}
