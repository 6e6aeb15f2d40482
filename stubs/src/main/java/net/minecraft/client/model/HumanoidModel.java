// Stand-in for Minecraft's HumanoidModel: the seven parts of a humanoid and its vanilla mesh.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    static CubeListBuilder box(int u, int v, boolean mirror, float x, float y, float z, float w, float h, float d, CubeDeformation g) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171555_(mirror).m_171488_(x, y, z, w, h, d, g);
    }

    /** The vanilla humanoid on a 64×32 texture. */
    public static MeshDefinition m_170681_(CubeDeformation g, float dy) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", box(0, 0, false, -4, -8, -4, 8, 8, 8, g), PartPose.m_171419_(0, dy, 0));
        root.m_171599_("hat", box(32, 0, false, -4, -8, -4, 8, 8, 8, g.extend(0.5F)), PartPose.m_171419_(0, dy, 0));
        root.m_171599_("body", box(16, 16, false, -4, 0, -2, 8, 12, 4, g), PartPose.m_171419_(0, dy, 0));
        root.m_171599_("right_arm", box(40, 16, false, -3, -2, -2, 4, 12, 4, g), PartPose.m_171419_(-5, 2 + dy, 0));
        root.m_171599_("left_arm", box(40, 16, true, -1, -2, -2, 4, 12, 4, g), PartPose.m_171419_(5, 2 + dy, 0));
        root.m_171599_("right_leg", box(0, 16, false, -2, 0, -2, 4, 12, 4, g), PartPose.m_171419_(-1.9F, 12 + dy, 0));
        root.m_171599_("left_leg", box(0, 16, true, -2, 0, -2, 4, 12, 4, g), PartPose.m_171419_(1.9F, 12 + dy, 0));
        return mesh;
    }

    List<ModelPart> parts() { return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_); }

    public void m_8009_(boolean visible) { for (ModelPart p : parts()) p.f_104207_ = visible; }

    /**
     * Every part is drawn at full size, and this stub has no young state at all, whereas
     * Minecraft's HumanoidModel, through AgeableListModel, shrinks and shifts the head and body
     * when the model is young.
     */
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart p : parts()) p.m_104306_(pose, consumer, light, overlay, r, g, b, a);
    }
}
