// Stand-in for Minecraft's CubeListBuilder: the boxes of one part, before baking.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    record Box(int u, int v, float x, float y, float z, float w, float h, float d, CubeDeformation g, boolean mirror) {
        ModelPart.Cube bake(int tw, int th) { return new ModelPart.Cube(u, v, x, y, z, w, h, d, g.x, g.y, g.z, mirror, tw, th); }
    }

    final List<Box> boxes = new ArrayList<>();
    private int u, v;
    private boolean mirror;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }
    public CubeListBuilder m_171514_(int u, int v) { this.u = u; this.v = v; return this; }
    public CubeListBuilder m_171555_(boolean mirror) { this.mirror = mirror; return this; }

    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation g) {
        boxes.add(new Box(u, v, x, y, z, w, h, d, g, mirror));
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) {
        return m_171488_(x, y, z, w, h, d, CubeDeformation.f_171458_);
    }
}
