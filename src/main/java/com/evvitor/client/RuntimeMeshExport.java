/*
 * Writes a JSON snapshot of a converted armour mesh to disk when a system property names an output
 * root, reading the mesh, its parts and their vertices through reflection because the mesh arrives
 * as a plain Object. capture gathers the vertex arrays, each part's vertex index triples and its
 * current part transform. Depending on boolean system properties, it then adds vertex positions
 * under set joint matrices and part transforms for each appearance choice, and writes
 * root/id/piece.json. The pose helpers fill an array of newly constructed matrices, rotate chosen
 * entries and pass the whole array to the mesh's getVertexPosition for every vertex.
 */
package com.evvitor.client;

import com.evvitor.Appearance;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;

import org.joml.Vector4f;

final class RuntimeMeshExport {
    private RuntimeMeshExport() {}

    /**
     * Passes a null model, so the appearance section is always skipped for this overload.
     */
    static void capture(String id, String piece, Object mesh) throws Exception {
        capture(id, piece, mesh, null);
    }

    static void capture(String id, String piece, Object mesh, HumanoidModel<?> model) throws Exception {
        // Export is opt-in: without evvitor.meshExportRoot the method returns before any
        // reflection or file work.
        String root = System.getProperty("evvitor.meshExportRoot");
        if (root == null) return;
        String selected = System.getProperty("evvitor.meshExportSets", "");
        // A blank or absent meshExportSets exports every id; otherwise id must equal one
        // comma-separated entry exactly, with no trimming, so "a, b" matches "a" and " b" but not
        // "b".
        if (!selected.isBlank() && Arrays.stream(selected.split(",")).noneMatch(id::equals)) {
            return;
        }
        Gson gson = new GsonBuilder().create();
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.addProperty("piece", piece);
        result.addProperty("space", "Minecraft model space, blocks, Y up; raw actual converter output");
        for (String name : new String[] {"positions", "normals", "uvs", "weights",
                "affectingJointCounts", "affectingJointIndices", "affectingWeightIndices"}) {
            // Each field is read through field() and serialised by Gson as whatever it holds, so a
            // float[] becomes a JSON number array; a missing field throws and aborts the whole
            // export before anything is written.
            result.add(name, gson.toJsonTree(field(mesh, name)));
        }

        JsonObject parts = new JsonObject();
        // parts must be a Map; keys are written through toString, and each value must expose
        // public getVertices and getVanillaPartTransform methods or getMethod throws.
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) field(mesh, "parts")).entrySet()) {
            Object part = entry.getValue();
            JsonObject p = new JsonObject();
            JsonArray indices = new JsonArray();
            for (Object v : (List<?>) part.getClass().getMethod("getVertices").invoke(part)) {
                JsonArray index = new JsonArray();
                for (String name : new String[] {"position", "uv", "normal"}) {
                    // Each vertex becomes a triple [position, uv, normal] of the numbers it
                    // stores; a non-numeric field throws ClassCastException.
                    index.add((Number) field(v, name));
                }
                indices.add(index);
            }
            p.add("vertices", indices);
            Object transform = part.getClass().getMethod("getVanillaPartTransform").invoke(part);
            // A part whose transform is null simply gets no live_transform_column_major key.
            if (transform != null) {
                JsonArray matrix = new JsonArray();
                // The outer loop is col and the inner row, so the 16 values come out in field
                // order m00, m01, m02, m03, m10, and so on.
                for (int col = 0; col < 4; col++) {
                    for (int row = 0; row < 4; row++) {
                        matrix.add((Number) field(transform, "m" + col + row));
                    }
                }
                p.add("live_transform_column_major", matrix);
            }
            parts.add(entry.getKey().toString(), p);
        }
        result.add("parts", parts);
        // Boolean.getBoolean is true only when the property's value equals "true", ignoring case;
        // absent or other values leave the section out.
        if (Boolean.getBoolean("evvitor.meshExportPoses")) {
            capturePoses(mesh, result);
        }
        if (Boolean.getBoolean("evvitor.meshExportJointPoses")) {
            captureJointPoses(mesh, piece, result);
        }
        if (Boolean.getBoolean("evvitor.meshExportAppearance") && model != null) {
            captureAppearance(mesh, piece, model, result);
        }
        // Missing directories are created first; writeString replaces an existing file for the
        // same id and piece.
        Path output = Path.of(root, id, piece + ".json");
        Files.createDirectories(output.getParent());
        Files.writeString(output, gson.toJson(result));
    }

    /** Records the mesh parts' live transforms for each appearance choice applied to the model,
     *  then restores the default choice. */
    private static void captureAppearance(Object mesh, String piece, HumanoidModel<?> model,
                                           JsonObject result) throws Exception {
        // Only helmet and chestplate are sampled; any other piece adds no appearance section.
        if (!piece.equals("helmet") && !piece.equals("chestplate")) return;
        Method apply = ArmourModels.class.getDeclaredMethod(
                "apply", HumanoidModel.class,
                Appearance.Choice.class, boolean.class);
        // apply is private in ArmourModels, so it must be made accessible before the static invoke
        // with a null receiver.
        apply.setAccessible(true);
        JsonObject states = new JsonObject();
        try {
            // With the skips below, a helmet yields 8 states (steps -1 and 0 with dark false and
            // true, plus step 1 with every trim and dark pair), and a chestplate yields 2 (step 0,
            // plain, slim false and true).
            int[] steps = piece.equals("helmet") ? new int[]{-1, 0, 1} : new int[]{0};
            for (int step : steps) {
                for (boolean trim : new boolean[]{false, true}) {
                    for (boolean dark : new boolean[]{false, true}) {
                        for (boolean slim : new boolean[]{false, true}) {
                            if (step != 1 && trim) continue;                 // trim only at step 1
                            if (piece.equals("helmet") && slim) continue;    // helmet: wide arms only
                            if (piece.equals("chestplate") && (dark || trim)) continue; // chestplate: plain only
                            Appearance.Choice choice = new Appearance.Choice(false, dark, step, trim, slim);
                            // slim is passed both inside the choice and as the separate boolean
                            // argument.
                            apply.invoke(null, model, choice, slim);
                            JsonObject parts = new JsonObject();
                            for (Map.Entry<?, ?> entry : ((Map<?, ?>) field(mesh, "parts")).entrySet()) {
                                Object transform = entry.getValue().getClass().getMethod("getVanillaPartTransform")
                                        .invoke(entry.getValue());
                                JsonArray m = new JsonArray();
                                // Unlike capture, a null transform here still adds the key, with
                                // an empty array.
                                if (transform != null) {
                                    for (int col = 0; col < 4; col++) {
                                        for (int row = 0; row < 4; row++) {
                                            m.add((Number) field(transform, "m" + col + row));
                                        }
                                    }
                                }
                                parts.add(entry.getKey().toString(), m);
                            }
                            states.add("step_" + step + "_trim_" + trim + "_dark_" + dark + "_slim_" + slim, parts);
                        }
                    }
                }
            }
        } finally {
            // Runs even if an invocation throws, resetting the shared model to the default choice
            // with slim false.
            apply.invoke(null, model, Appearance.Choice.DEFAULT, false);
        }
        result.add("appearance_part_transforms", states);
    }

    private static void captureJointPoses(Object mesh, String piece, JsonObject result) throws Exception {
        Class<?> matrixType = Class.forName("yesman.epicfight.api.utils.math.OpenMatrix4f");
        // Starts at 20 so the fixed indices up to 19 used below exist, then grows to cover the
        // highest affecting joint index; a maximum index of 24 gives 25 entries.
        int count = 20;
        for (int[] ids : (int[][]) field(mesh, "affectingJointIndices")) {
            for (int id : ids) count = Math.max(count, id + 1);
        }
        Object matrices = Array.newInstance(matrixType, count);
        Method method = mesh.getClass().getMethod(
                "getVertexPosition", int.class, Vector4f.class, matrices.getClass());
        JsonObject states = new JsonObject();
        String[] names = piece.equals("helmet") ? new String[]{"head_yaw_45", "head_pitch_35", "head_pitch_-35"}
                : piece.equals("chestplate") ? new String[]{"elbows_60", "elbows_110"}
                : new String[]{"knees_60", "knees_110"};
        for (String name : names) {
            // Every entry is rebuilt with the no-arg constructor for each named pose, so rotations
            // from the previous pose never carry over.
            for (int i = 0; i < count; i++) Array.set(matrices, i, matrixType.getConstructor().newInstance());
            // The angle is the text after the last underscore: "head_pitch_-35" gives -35 and
            // "elbows_110" gives 110.
            float angle = Float.parseFloat(name.substring(name.lastIndexOf('_') + 1));
            if (name.startsWith("head")) {
                // Names containing "yaw" rotate about Y (axis 1), the rest about X, both with a
                // pivot at (0, 24, 0) px.
                rotate(Array.get(matrices, 9), name.contains("yaw") ? 1 : 0, angle, 0, 24, 0);
            } else if (name.startsWith("elbows")) {
                // Entries 12 and 17 get the full negated angle and 14 and 19 half of it, with
                // pivots mirrored at x = 6 and x = -6 px.
                rotate(Array.get(matrices, 12), 0, -angle, 6, 19, 0);
                rotate(Array.get(matrices, 14), 0, -angle / 2, 6, 19, 0);
                rotate(Array.get(matrices, 17), 0, -angle, -6, 19, 0);
                rotate(Array.get(matrices, 19), 0, -angle / 2, -6, 19, 0);
            } else {
                // For any other piece, entries 2 and 5 get the full angle and 3 and 6 half of it,
                // pivoting at x = ±2, y = 6 px.
                rotate(Array.get(matrices, 2), 0, angle, 2, 6, 0);
                rotate(Array.get(matrices, 3), 0, angle / 2, 2, 6, 0);
                rotate(Array.get(matrices, 5), 0, angle, -2, 6, 0);
                rotate(Array.get(matrices, 6), 0, angle / 2, -2, 6, 0);
            }
            JsonObject state = new JsonObject();
            JsonArray transforms = new JsonArray();
            for (int i = 0; i < count; i++) {
                JsonArray m = new JsonArray();
                for (int col = 0; col < 4; col++) {
                    for (int row = 0; row < 4; row++) {
                        m.add((Number) field(Array.get(matrices, i), "m" + col + row));
                    }
                }
                transforms.add(m);
            }
            state.add("joint_matrices_column_major", transforms);
            JsonArray positions = new JsonArray();
            Vector4f v = new Vector4f();
            // Vertex count is positions length / 3; the reused vector's x, y, z are appended flat,
            // three numbers per vertex.
            for (int i = 0; i < ((float[]) field(mesh, "positions")).length / 3; i++) {
                method.invoke(mesh, i, v, matrices);
                positions.add(v.x);
                positions.add(v.y);
                positions.add(v.z);
            }
            state.add("actual_positions", positions);
            states.add(name, state);
        }
        result.add("ef_getVertexPosition_joint_poses", states);
    }

    /**
     * Overwrites the upper 3x3 and translation fields of the matrix with a rotation about X (axis
     * 0) or about Y (any other axis); pivot inputs are in pixels and divided by 16 into blocks.
     */
    private static void rotate(Object matrix, int axis, float degrees, float px, float py, float pz) throws Exception {
        float c = (float) Math.cos(Math.toRadians(degrees));
        float s = (float) Math.sin(Math.toRadians(degrees));
        float[][] r = axis == 0 ? new float[][]{{1, 0, 0}, {0, c, -s}, {0, s, c}}
                : new float[][]{{c, 0, s}, {0, 1, 0}, {-s, 0, c}};
        float[] pivot = {px / 16, py / 16, pz / 16};
        // Rotation about the pivot; m30/m31/m32 hold the translation.
        for (int row = 0; row < 3; row++) {
            float t = pivot[row];
            for (int col = 0; col < 3; col++) {
                matrix.getClass().getField("m" + col + row).setFloat(matrix, r[row][col]);
                // Builds translation t = p − R·p so the pivot stays fixed: at 90° about X with
                // pivot (0, 1.5, 0), row 1 gives 1.5 − 0·1.5 = 1.5 and row 2 gives 0 − 1·1.5 =
                // −1.5.
                t -= r[row][col] * pivot[col];
            }
            // Rotation element r[row][col] goes to field m{col}{row}, and the translation to m30,
            // m31, m32.
            matrix.getClass().getField("m3" + row).setFloat(matrix, t);
        }
    }

    private static void capturePoses(Object mesh, JsonObject result) throws Exception {
        Class<?> matrixType = Class.forName("yesman.epicfight.api.utils.math.OpenMatrix4f");
        int[][] joints = (int[][]) field(mesh, "affectingJointIndices");
        // At least 9 entries so that entry 8, the only one rotated below, always exists.
        int count = 9;
        for (int[] ids : joints) for (int id : ids) count = Math.max(count, id + 1);
        Object matrices = Array.newInstance(matrixType, count);
        Method positionMethod = mesh.getClass().getMethod(
                "getVertexPosition", int.class, Vector4f.class, matrices.getClass());
        int vertices = ((float[]) field(mesh, "positions")).length / 3;
        JsonObject samples = new JsonObject();
        for (int degrees : new int[]{0, 35, -35}) {
            for (int i = 0; i < count; i++) Array.set(matrices, i, matrixType.getConstructor().newInstance());
            Object chest = Array.get(matrices, 8);
            float c = (float) Math.cos(Math.toRadians(degrees));
            float s = (float) Math.sin(Math.toRadians(degrees));
            float pivot = 1.125f; // 18 px, in blocks
            matrixType.getField("m11").setFloat(chest, c);
            matrixType.getField("m21").setFloat(chest, -s);
            matrixType.getField("m12").setFloat(chest, s);
            matrixType.getField("m22").setFloat(chest, c);
            // Same pivot formula as rotate with pivot (0, 1.125, 0): at 35°, c ≈ 0.819 and s ≈
            // 0.574, giving m31 ≈ 0.204 and m32 ≈ −0.645.
            matrixType.getField("m31").setFloat(chest, (1 - c) * pivot);
            matrixType.getField("m32").setFloat(chest, -s * pivot);
            JsonArray positions = new JsonArray();
            Vector4f vector = new Vector4f();
            for (int i = 0; i < vertices; i++) {
                positionMethod.invoke(mesh, i, vector, matrices);
                positions.add(vector.x); positions.add(vector.y); positions.add(vector.z);
            }
            samples.add("chest_x_" + degrees, positions);
        }
        result.add("ef_getVertexPosition_controlled_poses", samples);
        // Records the pivot used above in pixels (1.125 blocks × 16).
        result.addProperty("controlled_pose_pivot_y_px", 18);

        Class<?> transformer = Class.forName(
                "yesman.epicfight.api.client.model.transformer.VanillaModelTransformer$ChestPartTransformer");
        // getYClipWeight is a private static method on the nested transformer class; it is sampled
        // at five fixed y values and the returned object's chestWeight and torsoWeight fields are
        // read.
        Method method = transformer.getDeclaredMethod("getYClipWeight", float.class);
        method.setAccessible(true);
        JsonArray foreign = new JsonArray();
        for (float y : new float[]{12, 14, 18, 22, 24}) {
            Object weight = method.invoke(null, y);
            JsonObject row = new JsonObject();
            row.addProperty("y", y);
            row.addProperty("chest", (Number) field(weight, "chestWeight"));
            row.addProperty("torso", (Number) field(weight, "torsoWeight"));
            foreign.add(row);
        }
        result.add("out_of_scope_upstream_weights", foreign);
    }

    /**
     * Searches the target's class and then each superclass, so the nearest declared field with the
     * name wins; it throws only after the whole chain has no match.
     */
    private static Object field(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(target.getClass().getName() + "." + name);
    }
}
