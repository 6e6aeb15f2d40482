// Stand-in for Epic Fight's converted armour mesh: per-vertex arrays (Epic Fight space, blocks) and joint weights.
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;
import org.joml.Vector4f;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class SkinnedMesh {
    public record Vertex(Vector3f position, Vector3f normal, float u, float v, int[] joints, float[] weights) {}

    /** Indices into positions, uvs and normals. */
    public record VertexIndices(int position, int uv, int normal) {}

    public record Part(List<ModelPart> chain, List<VertexIndices> vertices) {
        public List<VertexIndices> getVertices() { return vertices; }

        /** The part's live pose in Minecraft model space (blocks), composed from its root part down. */
        public OpenMatrix4f getVanillaPartTransform() {
            PoseStack pose = new PoseStack();
            for (ModelPart part : chain) part.m_104227_(pose);
            return OpenMatrix4f.of(pose.m_85850_().m_252922_());
        }
    }

    public final float[] positions, normals, uvs, weights;
    public final int[] affectingJointCounts;
    public final int[][] affectingJointIndices, affectingWeightIndices;
    public final Map<String, Part> parts = new LinkedHashMap<>();

    public SkinnedMesh(List<Vertex> vertices, Map<MeshPartDefinition, List<VertexIndices>> indices) {
        int n = vertices.size();
        positions = new float[n * 3]; normals = new float[n * 3]; uvs = new float[n * 2];
        affectingJointCounts = new int[n]; affectingJointIndices = new int[n][]; affectingWeightIndices = new int[n][];
        weights = new float[vertices.stream().mapToInt(v -> v.joints().length).sum()];
        for (int i = 0, w = 0; i < n; i++) {
            Vertex v = vertices.get(i);
            for (int k = 0; k < 3; k++) { positions[3 * i + k] = v.position().get(k); normals[3 * i + k] = v.normal().get(k); }
            uvs[2 * i] = v.u(); uvs[2 * i + 1] = v.v();
            affectingJointCounts[i] = v.joints().length;
            affectingJointIndices[i] = v.joints();
            affectingWeightIndices[i] = new int[v.joints().length];
            for (int k = 0; k < v.joints().length; k++, w++) { weights[w] = v.weights()[k]; affectingWeightIndices[i][k] = w; }
        }
        indices.forEach((definition, list) -> parts.put(definition.name(), new Part(definition.chain(), list)));
    }

    /** Skins vertex i: the weighted sum over its joints of joint matrix × position. */
    public void getVertexPosition(int i, Vector4f out, OpenMatrix4f[] joints) {
        float x = positions[3 * i], y = positions[3 * i + 1], z = positions[3 * i + 2];
        out.set(0, 0, 0, 0);
        for (int k = 0; k < affectingJointCounts[i]; k++) {
            OpenMatrix4f m = joints[affectingJointIndices[i][k]];
            float w = weights[affectingWeightIndices[i][k]];
            out.add(w * (m.m00 * x + m.m10 * y + m.m20 * z + m.m30), w * (m.m01 * x + m.m11 * y + m.m21 * z + m.m31),
                    w * (m.m02 * x + m.m12 * y + m.m22 * z + m.m32), w * (m.m03 * x + m.m13 * y + m.m23 * z + m.m33));
        }
    }

    public void destroy() { parts.clear(); }
}
