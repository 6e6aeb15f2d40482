/*
 * Self-test for HelmetFit.adjust that throws IllegalStateException at the first mismatch. run
 * builds a fresh fixture for each of the 16 combinations of definition style, whether the shell is
 * a named target, a delta of -1 or 1, and trimming. For each one it captures world-space faces
 * with their texture coordinates, applies adjust, and looks points up by texture coordinate to
 * compare where each texel moved. It also requires the shell's kept faces to be bit-for-bit
 * unchanged and every texture coordinate to stay on a whole texel. When extending, it further
 * requires the brow to grow by one unit and trimming alone to remove one sampled lower texel.
 */
package com.evvitor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import org.joml.Vector3f;

final class HelmetFitChecks {
    /**
     * This is looser than HelmetFit's tolerance, to absorb rounding through the pose matrices.
     */
    private static final float EPS = 3e-4F;

    private record Face(Vector3f[] p, float[] u, float[] v) {}

    /**
     * Names follow the form "case_X_0" so that HelmetFit's "_X_" matching applies; the cubeless
     * mask group exists only to nest lower under a second pose.
     */
    private static ModelPart fixture() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("case_shell_0", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-4F, -8F, -4F, 8F, 8F, 8F, new CubeDeformation(0.14F)), PartPose.f_171404_);
        root.m_171599_("case_brow_0", CubeListBuilder.m_171558_().m_171514_(32, 0)
                .m_171481_(-4F, -8F, -5F, 8F, 4F, 1F), PartPose.f_171404_);
        root.m_171599_("case_crown_0", CubeListBuilder.m_171558_().m_171514_(32, 8)
                .m_171481_(-1F, -10F, -1F, 2F, 2F, 2F), PartPose.f_171404_);
        PartDefinition mask = root.m_171599_("case_mask_0", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0F, -3F, -5F, -0.1F, 0F, 0F));
        mask.m_171599_("case_lower_0", CubeListBuilder.m_171558_().m_171514_(32, 16)
                .m_171481_(-4F, 0F, 0F, 4F, 4F, 1F), PartPose.m_171423_(0F, 0F, 0F, 0F, 0.18F, 0F));
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    /**
     * Transforms positions the same way HelmetFit does, dividing by 16 around the pose matrix, so
     * the results compare directly with its world positions.
     */
    private static List<Face> faces(ModelPart root, String name) {
        ArrayList<Face> out = new ArrayList<>();
        root.m_171309_(new PoseStack(), (pose, path, index, cube) -> {
            if (!path.contains("case_" + name + "_")) return;
            for (ModelPart.Polygon f : cube.f_104341_) {
                Vector3f[] p = new Vector3f[4];
                float[] u = new float[4], v = new float[4];
                for (int i = 0; i < 4; i++) {
                    ModelPart.Vertex q = f.f_104359_[i];
                    p[i] = pose.m_252922_().transformPosition(new Vector3f(q.f_104371_).div(16F)).mul(16F);
                    u[i] = q.f_104372_;
                    v[i] = q.f_104373_;
                }
                out.add(new Face(p, u, v));
            }
        });
        return out;
    }

    /**
     * Solves for s and t from edges 0→1 and 0→3 of each face's texture coordinates, takes the
     * first face where both lie in [0, 1] with a small slack, and blends that face's corners. A
     * face whose u runs from 0 to 0.125 along edge 0→1 gives s = 0.5 at u = 0.0625. When no face
     * covers the point, the texel is gone and an exception is thrown.
     */
    private static Vector3f sample(List<Face> faces, float u, float v) {
        for (Face f : faces) {
            float ax = f.u[1] - f.u[0], ay = f.v[1] - f.v[0], bx = f.u[3] - f.u[0], by = f.v[3] - f.v[0];
            float det = ax * by - ay * bx;
            if (Math.abs(det) < 1e-8F) continue;
            float s = ((u - f.u[0]) * by - (v - f.v[0]) * bx) / det;
            float t = (ax * (v - f.v[0]) - ay * (u - f.u[0])) / det;
            if (s < -1e-5F || s > 1.00001F || t < -1e-5F || t > 1.00001F) continue;
            return new Vector3f(f.p[0]).lerp(f.p[1], s).lerp(new Vector3f(f.p[3]).lerp(f.p[2], s), t);
        }
        throw new IllegalStateException("Missing original texture point " + u + "," + v);
    }

    private static void near(float a, float b, String message) {
        if (Math.abs(a - b) > EPS) throw new IllegalStateException(message + ": " + a + " != " + b);
    }

    /**
     * Raw float bits make the comparison exact, so any change to a normal, a position or a texture
     * coordinate shows up.
     */
    private static List<String> fixedShell(ModelPart root) {
        ArrayList<String> out = new ArrayList<>();
        root.m_171324_("case_shell_0").m_171309_(new PoseStack(), (pose, path, index, cube) -> {
            for (ModelPart.Polygon f : cube.f_104341_) {
                // These are the faces HelmetFit keeps as they are for a piece that is not wholly
                // at the front.
                if (f.f_104360_.z >= -0.5F) {
                    StringBuilder text = new StringBuilder();
                    for (float n : new float[]{f.f_104360_.x, f.f_104360_.y, f.f_104360_.z})
                        text.append(Float.floatToRawIntBits(n)).append(',');
                    for (ModelPart.Vertex v : f.f_104359_)
                        for (float n : new float[]{v.f_104371_.x, v.f_104371_.y, v.f_104371_.z, v.f_104372_, v.f_104373_})
                            text.append(Float.floatToRawIntBits(n)).append(',');
                    out.add(text.toString());
                }
            }
        });
        return out;
    }

    /**
     * Coordinates arrive in texels and are scaled by the 64-texel texture size; the same texel
     * must move by delta in y and not at all in x or z.
     */
    private static void shifted(List<Face> before, List<Face> after, float u, float v, int delta, String label) {
        Vector3f p = sample(before, u / 64F, v / 64F), q = sample(after, u / 64F, v / 64F);
        near(q.x, p.x, label + " x");
        near(q.y, p.y + delta, label + " y");
        near(q.z, p.z, label + " z");
    }

    static void run() {
        for (boolean fronts : new boolean[]{false, true}) {
            for (boolean shellNamedMask : new boolean[]{false, true}) {
                for (int delta : new int[]{-1, 1}) {
                    for (boolean trim : new boolean[]{false, true}) {
                        // adjust replaces polygon arrays in place, so each combination needs a new
                        // fixture.
                        ModelPart root = fixture();
                        List<Face> shell = faces(root, "shell"), brow = faces(root, "brow"),
                                lower = faces(root, "lower"), crown = faces(root, "crown");
                        List<String> fixedBefore = fixedShell(root);
                        HelmetFit.adjust(root, delta, trim, definition(fronts, shellNamedMask));
                        // Five of the shell's six faces have a normal z of at least -0.5.
                        if (fixedBefore.size() != 5 || !fixedBefore.equals(fixedShell(root)))
                            throw new IllegalStateException("Helmet side/rear/cap geometry or UV changed");

                        shifted(shell, faces(root, "shell"), 10.5F, 12.5F, delta, "Backing eye aperture");
                        shifted(brow, faces(root, "brow"), 35.5F, 4.5F, delta, "Brow above eye aperture");
                        shifted(lower, faces(root, "lower"), 35.5F, 18.5F, delta, "Lower mask, nested names");
                        // The rear shell and the crown ornament stay in place.
                        shifted(shell, faces(root, "shell"), 26.5F, 12.5F, 0, "Rear shell");
                        shifted(crown, faces(root, "crown"), 35.5F, 10.5F, 0, "Crown ornament");
                        // Every texture coordinate must stay on a whole texel.
                        for (String n : new String[]{"shell", "brow", "lower", "crown"})
                            for (Face f : faces(root, n))
                                for (int i = 0; i < 4; i++) {
                                    // Coordinates are scaled back to texels and must lie within
                                    // 3e-4 of a whole number.
                                    near(f.u[i] * 64F, Math.round(f.u[i] * 64F), "Partial U texel");
                                    near(f.v[i] * 64F, Math.round(f.v[i] * 64F), "Partial V texel");
                                }

                        // After extending by 1, the brow must reach from -8 to -3 in y and gain
                        // polygons for the repeated row.
                        if (delta == 1) {
                            List<Face> current = faces(root, "brow");
                            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
                            for (Face f : current)
                                for (Vector3f p : f.p) {
                                    min = Math.min(min, p.y);
                                    max = Math.max(max, p.y);
                                }
                            near(min, -8F, "Forehead attachment moved");
                            near(max, -3F, "Brow did not extend and lower intact");
                            if (current.size() <= brow.size()) throw new IllegalStateException("No repeated whole forehead row");
                            boolean removed = false;
                            // 0.5546875 and 0.3203125 are texel 35.5, 20.5 of the lower cube; the
                            // lookup must fail when trimming is on and succeed when it is off.
                            try { sample(faces(root, "lower"), 0.5546875F, 0.3203125F); }
                            catch (IllegalStateException intended) { removed = true; }
                            if (removed != trim) throw new IllegalStateException("Bottom trim did not remove only its native final row");
                        }
                    }
                }
            }
        }
    }

    /**
     * The same target names go into either the second or the third set of the definition,
     * depending on fronts, and the other set is left empty.
     */
    private static AppearanceClient.Definition definition(boolean fronts, boolean shellNamedMask) {
        Set<String> targets = shellNamedMask ? Set.of("mask", "lower", "shell")
                : Set.of("mask", "lower");
        return new AppearanceClient.Definition(Set.of(), fronts ? Set.of() : targets,
                fronts ? targets : Set.of(), false, 0, 0);
    }
}
