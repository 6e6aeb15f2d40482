// Stand-in for Minecraft's LayerDefinition: a mesh with its texture size.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;
    private final int tw, th;

    private LayerDefinition(MeshDefinition mesh, int tw, int th) { this.mesh = mesh; this.tw = tw; this.th = th; }

    public static LayerDefinition m_171565_(MeshDefinition mesh, int tw, int th) { return new LayerDefinition(mesh, tw, th); }
    public ModelPart m_171564_() { return mesh.m_171576_().m_171583_(tw, th); }
}
