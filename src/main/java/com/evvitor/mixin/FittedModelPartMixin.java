/*
 * Lets a ModelPart draw its cube polygons directly instead of through the vanilla compile path.
 * Calling evvitor$useFittedPolygons sets a per-instance flag; from then on each compile on that
 * part is intercepted at its head, writes every polygon's vertices itself and cancels the
 * original, so nothing is emitted twice. The flag is only ever set to true in the shown code.
 */
package com.evvitor.mixin;

import com.evvitor.client.FittedModelPart;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ModelPart.class, priority = 1000)
public abstract class FittedModelPartMixin implements FittedModelPart {
    @Shadow
    @Final
    private List<ModelPart.Cube> f_104212_;

    @Unique
    private boolean evvitor$fitted;

    @Override
    public void evvitor$useFittedPolygons() {
        evvitor$fitted = true;
    }

    @Inject(method = "compile", at = @At("HEAD"), cancellable = true)
    private void evvitor$renderFitted(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha, CallbackInfo callback) {
        if (!evvitor$fitted) {
            return;
        }

        // The two scratch vectors are reused for every face and vertex in the call rather than
        // allocated per vertex.
        Vector3f normal = new Vector3f();
        Vector3f position = new Vector3f();
        for (ModelPart.Cube cube : f_104212_) {
            for (ModelPart.Polygon face : cube.f_104341_) {
                // The normal is transformed once per face by the matrix from m_252943_ and shared
                // by all of that face's vertices.
                face.f_104360_.mul(pose.m_252943_(), normal);
                for (ModelPart.Vertex vertex : face.f_104359_) {
                    // Coordinates are divided by 16 before the pose transform, so a vertex at 8
                    // lands at 0.5, scaling model units of a sixteenth into the pose's units.
                    pose.m_252922_().transformPosition(vertex.f_104371_.x / 16.0F, vertex.f_104371_.y / 16.0F, vertex.f_104371_.z / 16.0F, position);
                    consumer.m_5954_(position.x, position.y, position.z, red, green, blue, alpha, vertex.f_104372_, vertex.f_104373_, packedOverlay, packedLight, normal.x, normal.y, normal.z);
                }
            }
        }
        // Cancelling only here, after all cubes are written, leaves unflagged parts on the vanilla
        // path untouched.
        callback.cancel();
    }
}
