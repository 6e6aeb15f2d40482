// Stand-in for Epic Fight's HumanoidModelTransformer: here only the holder of PartTransformer.
package yesman.epicfight.api.client.model.transformer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

import yesman.epicfight.api.client.model.MeshPartDefinition;
import yesman.epicfight.api.client.model.SkinnedMesh;

public class HumanoidModelTransformer {
    /** Bakes a cube posed in Epic Fight's pixel space (Y up, feet at 0), each vertex to joints weighted by weigh(y). */
    public static class PartTransformer {
        public static final class IndexCounter { int next; }

        protected int[] joints;

        public PartTransformer(int... joints) { this.joints = joints; }

        protected float[] weigh(float y) { return new float[] {1}; }

        public void bakeCube(PoseStack pose, MeshPartDefinition part, ModelPart.Cube cube, List<SkinnedMesh.Vertex> vertices,
                Map<MeshPartDefinition, List<SkinnedMesh.VertexIndices>> indices, IndexCounter counter) {
            List<SkinnedMesh.VertexIndices> own = indices.computeIfAbsent(part, key -> new ArrayList<>());
            for (ModelPart.Polygon face : cube.f_104341_) {
                Vector3f normal = pose.m_85850_().m_252943_().transform(new Vector3f(face.f_104360_)).normalize();
                for (ModelPart.Vertex corner : face.f_104359_) {
                    Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(corner.f_104371_));
                    float[] weights = weigh(p.y);
                    vertices.add(new SkinnedMesh.Vertex(p.div(16), normal, corner.f_104372_, corner.f_104373_, joints, weights));
                    own.add(new SkinnedMesh.VertexIndices(counter.next, counter.next, counter.next++));
                }
            }
        }
    }
}
