// Stand-in for Epic Fight's MeshPartDefinition: a mesh part's name and its model parts from the root part down.
package yesman.epicfight.api.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public record MeshPartDefinition(String name, List<ModelPart> chain) {}
