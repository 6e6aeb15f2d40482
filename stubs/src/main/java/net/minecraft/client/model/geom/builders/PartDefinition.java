// Stand-in for Minecraft's PartDefinition: a part's boxes, pose and children, before baking.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeListBuilder.Box> boxes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.Box> boxes, PartPose pose) { this.boxes = boxes; this.pose = pose; }

    /**
     * Replacing an existing name here throws away the old child's own children, whereas Minecraft
     * copies them onto the new definition.
     */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(List.copyOf(cubes.boxes), pose);
        children.put(name, child);
        return child;
    }

    public ModelPart m_171583_(int tw, int th) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.m_171583_(tw, th)));
        ModelPart part = new ModelPart(boxes.stream().map(b -> b.bake(tw, th)).toList(), baked);
        part.m_233560_(pose);
        part.m_171322_(pose);
        return part;
    }
}
