// Stand-in for Minecraft's ModelPart: a posed part with its cubes and named children.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import net.minecraft.core.Direction;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_;
    public float f_233553_ = 1, f_233554_ = 1, f_233555_ = 1;
    public boolean f_104207_ = true;
    private final List<ModelPart.Cube> f_104212_;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { f_104212_ = cubes; this.children = children; }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public boolean m_233562_(String name) { return children.containsKey(name); }
    public Stream<ModelPart> m_171331_() { return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_)); }
    public PartPose m_233566_() { return initialPose; }
    public void m_233560_(PartPose pose) { initialPose = pose; }

    public void m_171322_(PartPose p) {
        f_104200_ = p.f_171405_; f_104201_ = p.f_171406_; f_104202_ = p.f_171407_;
        f_104203_ = p.f_171408_; f_104204_ = p.f_171409_; f_104205_ = p.f_171410_;
    }

    public void m_104227_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16F, f_104201_ / 16F, f_104202_ / 16F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0)
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        if (f_233553_ != 1 || f_233554_ != 1 || f_233555_ != 1) pose.m_85841_(f_233553_, f_233554_, f_233555_);
    }

    public void m_171309_(PoseStack pose, Visitor visitor) { visit(pose, visitor, ""); }

    private void visit(PoseStack pose, Visitor visitor, String path) {
        pose.m_85836_();
        m_104227_(pose);
        for (int i = 0; i < f_104212_.size(); i++) visitor.m_171341_(pose.m_85850_(), path, i, f_104212_.get(i));
        children.forEach((name, child) -> child.visit(pose, visitor, path + "/" + name));
        pose.m_85849_();
    }

    /**
     * Visibility here covers only the part's own flag; Minecraft's ModelPart also has a skipDraw
     * flag that leaves out a part's own cubes while still drawing its children, and this stub has
     * no such flag.
     */
    public void m_104306_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_) return;
        pose.m_85836_();
        m_104227_(pose);
        compile(pose.m_85850_(), consumer, light, overlay, r, g, b, a);
        for (ModelPart child : children.values()) child.m_104306_(pose, consumer, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    private void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        for (Cube cube : f_104212_)
            for (Polygon face : cube.f_104341_) {
                Vector3f n = pose.m_252943_().transform(new Vector3f(face.f_104360_));
                for (Vertex v : face.f_104359_) {
                    Vector3f p = pose.m_252922_().transformPosition(new Vector3f(v.f_104371_).div(16F));
                    consumer.m_5954_(p.x, p.y, p.z, r, g, b, a, v.f_104372_, v.f_104373_, overlay, light, n.x, n.y, n.z);
                }
            }
    }

    @FunctionalInterface
    public interface Visitor {
        void m_171341_(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public static final class Cube {
        // Corner index bits: 1 = max x, 2 = max y, 4 = max z. Faces in the order DOWN, UP, WEST, NORTH, EAST, SOUTH.
        private static final int[][] FACES = {{5, 4, 0, 1}, {3, 2, 6, 7}, {0, 4, 6, 2}, {1, 0, 2, 3}, {5, 1, 3, 7}, {4, 5, 7, 6}};
        private static final Direction[] DIRS = {Direction.DOWN, Direction.UP, Direction.WEST, Direction.NORTH, Direction.EAST, Direction.SOUTH};

        public ModelPart.Polygon[] f_104341_;
        public final float f_104335_, f_104336_, f_104337_, f_104338_, f_104339_, f_104340_;

        public Cube(int u, int v, float x, float y, float z, float w, float h, float d, float gx, float gy, float gz,
                boolean mirror, float tw, float th) {
            f_104335_ = x; f_104336_ = y; f_104337_ = z; f_104338_ = x + w; f_104339_ = y + h; f_104340_ = z + d;
            float x1 = x - gx, x2 = x + w + gx;
            if (mirror) { float t = x1; x1 = x2; x2 = t; }
            Vertex[] c = new Vertex[8];
            for (int i = 0; i < 8; i++)
                c[i] = new Vertex(new Vector3f((i & 1) == 0 ? x1 : x2, (i & 2) == 0 ? y - gy : y + h + gy, (i & 4) == 0 ? z - gz : z + d + gz), 0, 0);
            // Texture rectangles u1, v1, u2, v2 of the box layout.
            float[][] uv = {{u + d, v, u + d + w, v + d}, {u + d + w, v, u + d + w + w, v + d}, {u, v + d, u + d, v + d + h},
                    {u + d, v + d, u + d + w, v + d + h}, {u + d + w, v + d, u + d + w + d, v + d + h}, {u + d + w + d, v + d, u + d + w + d + w, v + d + h}};
            f_104341_ = new Polygon[6];
            for (int f = 0; f < 6; f++) {
                int[] k = FACES[f];
                f_104341_[f] = new Polygon(new Vertex[] {c[k[0]], c[k[1]], c[k[2]], c[k[3]]}, uv[f][0], uv[f][1], uv[f][2], uv[f][3], tw, th, mirror, DIRS[f]);
            }
        }
    }

    public static final class Polygon {
        public final ModelPart.Vertex[] f_104359_;
        public final Vector3f f_104360_;

        public Polygon(Vertex[] vs, float u1, float v1, float u2, float v2, float tw, float th, boolean mirror, Direction dir) {
            f_104359_ = vs;
            vs[0] = vs[0].remap(u2 / tw, v1 / th);
            vs[1] = vs[1].remap(u1 / tw, v1 / th);
            vs[2] = vs[2].remap(u1 / tw, v2 / th);
            vs[3] = vs[3].remap(u2 / tw, v2 / th);
            if (mirror) for (int i = 0, j = vs.length - 1; i < j; i++, j--) { Vertex t = vs[i]; vs[i] = vs[j]; vs[j] = t; }
            f_104360_ = dir.step();
            if (mirror) f_104360_.x = -f_104360_.x;
        }
    }

    public static final class Vertex {
        public final Vector3f f_104371_;
        public final float f_104372_, f_104373_;

        public Vertex(Vector3f position, float u, float v) { f_104371_ = position; f_104372_ = u; f_104373_ = v; }

        public Vertex remap(float u, float v) { return new Vertex(f_104371_, u, v); }
    }
}
