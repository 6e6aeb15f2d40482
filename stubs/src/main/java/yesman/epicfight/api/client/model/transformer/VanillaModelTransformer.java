// Stand-in for Epic Fight's VanillaModelTransformer: body cubes split between chest and torso, the rest to their limb's joint.
package yesman.epicfight.api.client.model.transformer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import yesman.epicfight.api.client.model.MeshPartDefinition;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.HumanoidModelTransformer.PartTransformer;

public class VanillaModelTransformer {
    static final int TORSO = 7, CHEST = 8;

    public SkinnedMesh transformArmorModel(HumanoidModel<?> model) {
        List<SkinnedMesh.Vertex> vertices = new ArrayList<>();
        Map<MeshPartDefinition, List<SkinnedMesh.VertexIndices>> indices = new LinkedHashMap<>();
        PartTransformer.IndexCounter counter = new PartTransformer.IndexCounter();
        ModelPart[] roots = {model.f_102808_, model.f_102809_, model.f_102810_, model.f_102811_, model.f_102812_, model.f_102813_, model.f_102814_};
        String[] names = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
        int[] joints = {9, 9, CHEST, 12, 17, 2, 5};
        for (int i = 0; i < roots.length; i++) {
            ModelPart root = roots[i];
            String name = names[i];
            PartTransformer transformer = i == 2 ? new ChestPartTransformer() : new PartTransformer(joints[i]);
            root.m_171309_(new PoseStack(), (pose, path, index, cube) -> {
                List<ModelPart> chain = new ArrayList<>(List.of(root));
                for (String child : path.split("/")) if (!child.isEmpty()) chain.add(chain.get(chain.size() - 1).m_171324_(child));
                // Minecraft's space (pose in blocks, vertices in pixels, Y down) to Epic Fight's in pixels.
                PoseStack ef = new PoseStack();
                ef.m_85850_().m_252922_().translation(0, 24, 0).scale(-16, -16, 16).mul(pose.m_252922_()).scale(1 / 16F);
                ef.m_85850_().m_252943_().scaling(-1, -1, 1).mul(pose.m_252943_());
                transformer.bakeCube(ef, new MeshPartDefinition(name + path, chain), cube, vertices, indices, counter);
            });
        }
        return new SkinnedMesh(vertices, indices);
    }

    public static class ChestPartTransformer extends PartTransformer {
        public record VertexWeight(float y, float chestWeight, float torsoWeight) {}

        private boolean blend;

        /** Blends by the cube's centre: inside the body (y 12 to 24) between chest and torso, else wholly to the nearer. */
        @Override
        public void bakeCube(PoseStack pose, MeshPartDefinition part, ModelPart.Cube cube, List<SkinnedMesh.Vertex> vertices,
                Map<MeshPartDefinition, List<SkinnedMesh.VertexIndices>> indices, PartTransformer.IndexCounter counter) {
            Vec3 centre = centre(pose, cube);
            blend = centre.f_82480_ >= 12 && centre.f_82480_ <= 24;
            joints = blend ? new int[] {CHEST, TORSO} : new int[] {centre.f_82480_ > 18 ? CHEST : TORSO};
            super.bakeCube(pose, part, cube, vertices, indices, counter);
        }

        @Override
        protected float[] weigh(float y) {
            if (!blend) return super.weigh(y);
            VertexWeight weight = getYClipWeight(y);
            return new float[] {weight.chestWeight(), weight.torsoWeight()};
        }

        /** The chest takes over linearly between y 15 and 21. */
        public static VertexWeight getYClipWeight(float y) {
            float chest = Math.min(1, Math.max(0, (y - 15) / 6));
            return new VertexWeight(y, chest, 1 - chest);
        }

        private static Vec3 centre(PoseStack pose, ModelPart.Cube cube) {
            Vector3f sum = new Vector3f();
            for (ModelPart.Polygon face : cube.f_104341_)
                for (ModelPart.Vertex v : face.f_104359_) sum.add(pose.m_85850_().m_252922_().transformPosition(new Vector3f(v.f_104371_)));
            sum.div(cube.f_104341_.length * 4F);
            return new Vec3(sum.x, sum.y, sum.z);
        }
    }
}
