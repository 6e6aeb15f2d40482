// Stand-in for Minecraft's PoseStack: a stack of position and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }

    private final Deque<Pose> stack = new ArrayDeque<>(java.util.List.of(new Pose(new Matrix4f(), new Matrix3f())));

    public void m_85836_() { Pose p = m_85850_(); stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void m_85849_() { stack.removeLast(); }
    public Pose m_85850_() { return stack.getLast(); }
    public void m_252880_(float x, float y, float z) { m_85850_().pose.translate(x, y, z); }
    public void m_252781_(Quaternionf q) { m_85850_().pose.rotate(q); m_85850_().normal.rotate(q); }

    public void m_85841_(float x, float y, float z) {
        Pose p = m_85850_();
        // Unlike Minecraft, the normal scale below omits the inverse-cube-root factor for
        // non-uniform scales.
        p.pose.scale(x, y, z);
        // Normals take the inverse scale; a uniform scale only keeps their direction.
        if (x == y && y == z) { if (x < 0) p.normal.scale(-1); } else p.normal.scale(1 / x, 1 / y, 1 / z);
    }
}
