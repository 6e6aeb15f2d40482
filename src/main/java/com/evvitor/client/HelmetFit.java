/*
 * Moves the front of a helmet model by delta units in world y while keeping each moved point's
 * texture coordinates. Only points that are at the front (world z at most -2.5) or belong to a
 * masked part, and whose world y exceeds -7.5, are moved. adjust first records every cube's pose
 * matrix, mask flag and largest front y, then rebuilds each cube's polygon array. Side and rear
 * faces of pieces not wholly at the front stay as they are, and faces that move rigidly become one
 * translated quad. All other faces are cut into unit cells through their bilinear texture mapping
 * and moved cell by cell.
 */
package com.evvitor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Rebuilds helmet-front quads from their original Minecraft texture coordinates.
 *
 * <p>The source quad's bilinear texture-to-model mapping is retained across every generated
 * cell.</p>
 */
final class HelmetFit {
    private static final float EPS = 1e-4F;
    /**
     * Points whose world y is not greater than this stay fixed.
     */
    private static final float ATTACH_Y = -7.5F;
    private static final float FRONT_Z = -2.5F;

    private record Point(Vector3f pos, float u, float v) {}

    /**
     * bottom is the largest world y among the cube's front or masked vertices, or -Float.MAX_VALUE
     * when it has none.
     */
    private record Piece(ModelPart.Cube cube, Matrix4f matrix, boolean mask, float bottom) {}

    private static Point mix(Point a, Point b, float t) {
        return new Point(new Vector3f(a.pos).lerp(b.pos, t), a.u + (b.u - a.u) * t, a.v + (b.v - a.v) * t);
    }

    /**
     * s runs along edges 0→1 and 3→2 and t runs between them, so at(p, 0, 0) is p[0] and at(p, 1,
     * 1) is p[2]; positions and texture coordinates are blended alike.
     */
    private static Point at(Point[] p, float s, float t) {
        return mix(mix(p[0], p[1], s), mix(p[3], p[2], s), t);
    }

    private static Vector3f world(Vector3f p, Matrix4f matrix) {
        return matrix.transformPosition(new Vector3f(p).div(16F)).mul(16F);
    }

    static void adjust(ModelPart root, int delta, boolean trim, AppearanceClient.Definition definition) {
        if (delta == 0) return;
        ArrayList<Piece> pieces = new ArrayList<>();
        root.m_171309_(new PoseStack(), (pose, path, index, cube) -> {
            Matrix4f matrix = new Matrix4f(pose.m_252922_());
            // A mask name n matches only as "_n_" inside the path, so "lower" matches
            // "case_lower_0".
            boolean mask = definition.masks().stream().anyMatch(n -> path.contains("_" + n + "_"));
            float lowest = -Float.MAX_VALUE;
            for (ModelPart.Polygon face : cube.f_104341_) {
                for (ModelPart.Vertex vertex : face.f_104359_) {
                    Vector3f p = world(vertex.f_104371_, matrix);
                    if (mask || p.z <= FRONT_Z) lowest = Math.max(lowest, p.y);
                }
            }
            pieces.add(new Piece(cube, matrix, mask, lowest));
        });
        float bottom = pieces.stream().map(Piece::bottom).max(Float::compare).orElse(-Float.MAX_VALUE);
        for (Piece piece : pieces) {
            ModelPart.Cube cube = piece.cube();
            float h = cube.f_104339_ - cube.f_104336_;
            // Trimming applies only when extending, only to pieces whose bottom lies within one
            // unit of the lowest bottom, and only to cubes whose extent h is a whole number of at
            // least 1.
            boolean cutting = trim && delta > 0 && piece.bottom() >= bottom - 1F - EPS
                    && h >= 0.9999F && Math.abs(h - Math.round(h)) < EPS;
            float low = Float.MAX_VALUE;
            float high = -Float.MAX_VALUE;
            float maxZ = -Float.MAX_VALUE;
            for (ModelPart.Polygon face : cube.f_104341_) {
                for (ModelPart.Vertex v : face.f_104359_) {
                    low = Math.min(low, v.f_104371_.y);
                    high = Math.max(high, v.f_104371_.y);
                    maxZ = Math.max(maxZ, world(v.f_104371_, piece.matrix()).z);
                }
            }
            boolean frontPiece = maxZ <= FRONT_Z || piece.mask() && maxZ < 0F;
            Matrix4f inverse = new Matrix4f(piece.matrix()).invert();
            ArrayList<ModelPart.Polygon> result = new ArrayList<>();
            for (ModelPart.Polygon face : cube.f_104341_) {
                if (!frontPiece && face.f_104360_.z >= -0.5F) {
                    result.add(face);
                    continue;
                }
                Point[] source = new Point[4];
                Point[] moved = new Point[4];
                for (int i = 0; i < 4; i++) {
                    ModelPart.Vertex v = face.f_104359_[i];
                    source[i] = new Point(new Vector3f(v.f_104371_), v.f_104372_, v.f_104373_);
                    moved[i] = move(source[i], piece, inverse, delta, cutting, low, high, h);
                }
                // When all four corners share one offset, the face was translated rigidly and is
                // kept as a single quad.
                boolean uniform = true;
                Vector3f offset = new Vector3f(moved[0].pos).sub(source[0].pos);
                for (int i = 1; i < 4; i++)
                    uniform &= new Vector3f(moved[i].pos).sub(source[i].pos).distanceSquared(offset) < 1e-8F;
                if (uniform) {
                    add(result, moved, face.f_104360_);
                    continue;
                }
                int ns = steps(source[0].pos, source[1].pos, cube), nt = steps(source[0].pos, source[3].pos, cube);
                for (int t = 0; t < nt; t++) for (int s = 0; s < ns; s++) {
                    Point[] cell = {at(source, (float) s / ns, (float) t / nt), at(source, (float) (s + 1) / ns, (float) t / nt),
                            at(source, (float) (s + 1) / ns, (float) (t + 1) / nt), at(source, (float) s / ns, (float) (t + 1) / nt)};
                    Point[] fitted = new Point[4];
                    for (int i = 0; i < 4; i++) fitted[i] = move(cell[i], piece, inverse, delta, cutting, low, high, h);
                    // Cells that straddle the attachment edge get stretched by one unit; these are
                    // split below instead of smearing one texel row over two units.
                    int axis = extensionAxis(cell, fitted, piece, delta);
                    if (axis < 0) {
                        add(result, fitted, face.f_104360_);
                    } else {
                        for (int row = 0; row < 2; row++) {
                            float a = row * 0.5F, b = (row + 1) * 0.5F;
                            Point[] half = axis == 0
                                    ? new Point[]{at(fitted, a, 0F), at(fitted, b, 0F), at(fitted, b, 1F), at(fitted, a, 1F)}
                                    : new Point[]{at(fitted, 0F, a), at(fitted, 1F, a), at(fitted, 1F, b), at(fitted, 0F, b)};
                            // Both halves take the whole cell's texture coordinates, so a cell
                            // stretched from 1 to 2 units shows its texel row twice, as two 1-unit
                            // quads.
                            for (int i = 0; i < 4; i++) half[i] = new Point(half[i].pos, cell[i].u, cell[i].v);
                            add(result, half, face.f_104360_);
                        }
                    }
                }
            }
            cube.f_104341_ = result.toArray(ModelPart.Polygon[]::new);
        }
    }

    private static int steps(Vector3f a, Vector3f b, ModelPart.Cube cube) {
        // An edge that changes in y is cut into one row per unit of the cube's height, and one
        // that changes in z into one row per unit of its depth; other edges give 1.
        if (Math.abs(a.y - b.y) > EPS) return rows(cube.f_104339_ - cube.f_104336_);
        if (Math.abs(a.z - b.z) > EPS) return rows(cube.f_104340_ - cube.f_104337_);
        return 1;
    }

    private static int rows(float size) {
        // A whole size gives that many rows, with a minimum of one: 8 gives 8, 0 gives 1 and 7.5
        // gives 1.
        return Math.abs(size - Math.round(size)) < EPS ? Math.max(1, Math.round(size)) : 1;
    }

    private static Point move(Point v, Piece piece, Matrix4f inverse, int delta, boolean cutting,
                              float low, float high, float height) {
        Vector3f p = world(v.pos, piece.matrix());
        // Points that are neither front nor masked, or that sit at or above the attachment height,
        // come back unchanged as copies.
        if (!(piece.mask() || p.z <= FRONT_Z) || !(p.y > ATTACH_Y)) return new Point(new Vector3f(v.pos), v.u, v.v);
        Vector3f local = new Vector3f(v.pos);
        // When trimming, points on the local maximum-y edge are pulled back by one row of the
        // local span; with low 0, high 4 and height 4 they move from 4 to 3.
        if (cutting && Math.abs(local.y - high) < EPS) local.y = high - (high - low) / height;
        p = world(local, piece.matrix());
        p.y += delta;
        return new Point(inverse.transformPosition(p.div(16F)).mul(16F), v.u, v.v);
    }

    /**
     * Returns -1 unless delta is positive, all four source corners are front or masked, and their
     * vertical moves run from exactly 0 to exactly 1. Otherwise it returns 0 or 1, naming the edge
     * direction along which y changes.
     */
    private static int extensionAxis(Point[] source, Point[] fitted, Piece piece, int delta) {
        if (delta <= 0) return -1;
        boolean allFront = true;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            Vector3f p = world(source[i].pos, piece.matrix()), q = world(fitted[i].pos, piece.matrix());
            allFront &= piece.mask() || p.z <= FRONT_Z;
            min = Math.min(min, q.y - p.y);
            max = Math.max(max, q.y - p.y);
        }
        if (!allFront || Math.abs(min) > EPS || Math.abs(max - 1F) > EPS) return -1;
        if (Math.abs(source[0].pos.y - source[1].pos.y) > EPS) return 0;
        if (Math.abs(source[0].pos.y - source[3].pos.y) > EPS) return 1;
        return -1;
    }

    private static void add(List<ModelPart.Polygon> out, Point[] p, Vector3f sourceNormal) {
        Vector3f n = new Vector3f(p[1].pos).sub(p[0].pos).cross(new Vector3f(p[2].pos).sub(p[0].pos));
        // Degenerate quads, such as rows collapsed by trimming, are dropped.
        if (n.lengthSquared() < 1e-8F) return;
        n.normalize();
        // The normal is flipped when needed so that it faces the same way as the source face.
        if (n.dot(sourceNormal) < 0F) n.negate();
        // The constructor remaps the vertices of the array it is given, so it gets a copy
        // and the original vertices are restored afterwards.
        ModelPart.Vertex[] vertices = new ModelPart.Vertex[4];
        for (int i = 0; i < 4; i++)
            vertices[i] = new ModelPart.Vertex(new Vector3f(p[i].pos), p[i].u, p[i].v);
        ModelPart.Polygon polygon = new ModelPart.Polygon(vertices.clone(),
                0F, 0F, 1F, 1F, 1F, 1F, false, Direction.NORTH);
        System.arraycopy(vertices, 0, polygon.f_104359_, 0, 4);
        polygon.f_104360_.set(n);
        out.add(polygon);
    }
}
