// Stand-in for Minecraft's CubeDeformation: how far a box grows on each axis.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0);
    final float x, y, z;

    public CubeDeformation(float grow) { this(grow, grow, grow); }
    public CubeDeformation(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    /** Grown a further amount on every axis. */
    public CubeDeformation extend(float more) { return new CubeDeformation(x + more, y + more, z + more); }
}
