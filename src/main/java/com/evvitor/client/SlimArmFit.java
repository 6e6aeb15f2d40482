package com.evvitor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Narrows an arm model part to slim width by rewriting its cube vertices in place.
 */
final class SlimArmFit {
    private SlimArmFit() {}

    /**
     * Scales the part's vertices along X by 0.75 in its posed space and shifts them
     * by a quarter pixel toward the arm's side. Each vertex is changed only once.
     *
     * @param fitted the part to rewrite
     * @param right  true for the right arm
     */
    static void bake(ModelPart fitted, boolean right) {
        float offset = right ? 0.25f : -0.25f;
        // Identity-based, because each vertex is rewritten in place: a value-based set would lose
        // track of vectors whose hash changes, and would skip distinct vertices that share a
        // position.
        Set<Vector3f> baked = Collections.newSetFromMap(new IdentityHashMap<>());
        PoseStack pose = new PoseStack();
        // Starts from the negated f_104200_/f_104201_/f_104202_ values, converted from pixels to
        // blocks.
        pose.m_252880_(-fitted.f_104200_ / 16f, -fitted.f_104201_ / 16f, -fitted.f_104202_ / 16f);
        fitted.m_171309_(pose, (p, path, index, cuboid) -> {
            Matrix4f model = new Matrix4f(p.m_252922_());
            // Used to take edited positions back to the cube's local space; this relies on the
            // pose matrix being invertible.
            Matrix4f inverse = new Matrix4f(model).invert();
            for (ModelPart.Polygon face : cuboid.f_104341_) {
                for (ModelPart.Vertex vertex : face.f_104359_) {
                    if (!baked.add(vertex.f_104371_)) continue;
                    Vector3f position = model.transformPosition(new Vector3f(vertex.f_104371_).div(16f));
                    // Example for the right arm: x = 0.25 block becomes 0.1875 + 0.015625 =
                    // 0.203125.
                    position.x = position.x * 0.75f + offset / 16f;
                    // Writes back into the shared vertex vector, in pixels.
                    inverse.transformPosition(position, vertex.f_104371_).mul(16f);
                }
            }
        });
    }
}
