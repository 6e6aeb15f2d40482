// Stand-in for Minecraft's PlayerModel: the humanoid plus the five outer skin layers.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    /** The player on a 64×64 skin: each limb has its own texture, each layer sits 0.25 out. */
    public static MeshDefinition m_170825_(CubeDeformation g, boolean slim) {
        MeshDefinition mesh = HumanoidModel.m_170681_(g, 0);
        PartDefinition root = mesh.m_171576_();
        CubeDeformation layer = g.extend(0.25F);
        float aw = slim ? 3 : 4, rx = slim ? -2 : -3;
        // Slim arms and sleeves get the same pivot, y 2, as wide ones here, whereas Minecraft's
        // slim player mesh pivots them at y 2.5; this mesh also lacks Minecraft's ear and cloak
        // parts, which its PlayerModel constructor looks up.
        PartPose right = PartPose.m_171419_(-5, 2, 0), left = PartPose.m_171419_(5, 2, 0);
        root.m_171599_("right_arm", box(40, 16, false, rx, -2, -2, aw, 12, 4, g), right);
        root.m_171599_("left_arm", box(32, 48, false, -1, -2, -2, aw, 12, 4, g), left);
        root.m_171599_("right_sleeve", box(40, 32, false, rx, -2, -2, aw, 12, 4, layer), right);
        root.m_171599_("left_sleeve", box(48, 48, false, -1, -2, -2, aw, 12, 4, layer), left);
        root.m_171599_("left_leg", box(16, 48, false, -2, 0, -2, 4, 12, 4, g), PartPose.m_171419_(1.9F, 12, 0));
        root.m_171599_("left_pants", box(0, 48, false, -2, 0, -2, 4, 12, 4, layer), PartPose.m_171419_(1.9F, 12, 0));
        root.m_171599_("right_pants", box(0, 32, false, -2, 0, -2, 4, 12, 4, layer), PartPose.m_171419_(-1.9F, 12, 0));
        root.m_171599_("jacket", box(16, 32, false, -4, 0, -2, 8, 12, 4, layer), PartPose.f_171404_);
        return mesh;
    }

    @Override List<ModelPart> parts() {
        List<ModelPart> all = new ArrayList<>(super.parts());
        all.addAll(List.of(f_103376_, f_103377_, f_103374_, f_103375_, f_103378_));
        return all;
    }
}
