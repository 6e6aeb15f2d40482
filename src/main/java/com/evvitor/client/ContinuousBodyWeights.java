/*
 * Gives Epic Fight per-vertex upper-torso weights for body cubes through a per-thread scope. begin
 * resolves Epic Fight's nested VertexWeight constructor by reflection on first use. When
 * ArmourModels accepts the cube, begin marks the scope owned and records whether the cube's
 * world-space height range overlaps 12 to 24. centre and weight read that scope until end clears
 * it, and weight turns a height into a chest weight and its complement through a piecewise-linear
 * table. Any reflective or linkage failure sets a flag that switches the feature off for the rest
 * of the run.
 */
package com.evvitor.client;

import com.evvitor.EvviTor;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Constructor;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Supplies Epic Fight with a continuous upper-torso weight for each vertex of a body cube,
 * instead of one blend for the whole cube.
 */
public final class ContinuousBodyWeights {
    /**
     * The two tables pair up by index and must keep equal lengths with HEIGHT ascending, since
     * chestWeight interpolates between neighbouring entries.
     */
    private static final float[] HEIGHT = {12F, 13.6666F, 15.8333F, 18F, 20.1666F, 22.3333F, 24F};
    private static final float[] CHEST = {0F, 0.23F, 0.254F, 0.5F, 0.744F, 0.77F, 1F};
    /**
     * remove() followed by get() yields a fresh unowned, non-blending scope, so calls made outside
     * begin and end act as if no cube were active.
     */
    private static final ThreadLocal<Scope> SCOPE = ThreadLocal.withInitial(() -> new Scope(false, false));
    private static Constructor<?> vertexWeight;
    private static boolean failed;

    private record Scope(boolean owned, boolean blend) {}

    private ContinuousBodyWeights() {}

    public static void begin(PoseStack pose, ModelPart.Cube cube) {
        SCOPE.remove();
        if (!ArmourModels.needsContinuousBodyWeights(cube) || !available()) {
            return;
        }
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (ModelPart.Polygon face : cube.f_104341_) {
            for (ModelPart.Vertex vertex : face.f_104359_) {
                var world = pose.m_85850_().m_252922_().transformPosition(new Vector3f(vertex.f_104371_));
                min = Math.min(min, world.y);
                max = Math.max(max, world.y);
            }
        }
        // Blending needs the range to overlap the open band from 12 to 24; a cube spanning y 0 to
        // 12 gets false.
        SCOPE.set(new Scope(true, max > 12F && min < 24F));
    }

    public static void end() {
        SCOPE.remove();
    }

    public static Vec3 centre(Vec3 original) {
        // 18 is the middle of the 12 to 24 band.
        return SCOPE.get().blend() ? new Vec3(0, 18, 0) : original;
    }

    /**
     * Clamps to 0 at or below 12 and to 1 above 24; y = 13 gives t = 1 / 1.6666 ≈ 0.6 and a weight
     * of 0.6 × 0.23 ≈ 0.138.
     */
    public static float chestWeight(float y) {
        if (y <= HEIGHT[0]) {
            return CHEST[0];
        }
        for (int i = 1; i < HEIGHT.length; i++) {
            if (y <= HEIGHT[i]) {
                float t = (y - HEIGHT[i - 1]) / (HEIGHT[i] - HEIGHT[i - 1]);
                return CHEST[i - 1] + t * (CHEST[i] - CHEST[i - 1]);
            }
        }
        return CHEST[CHEST.length - 1];
    }

    /**
     * Returns null when begin did not take the cube or after a failure; the two weights passed
     * along with y always sum to 1.
     */
    public static Object weight(float y) {
        if (!SCOPE.get().owned() || failed) {
            return null;
        }
        try {
            float chest = chestWeight(y);
            return vertexWeight.newInstance(y, chest, 1F - chest);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
            return null;
        }
    }

    private static boolean available() {
        if (failed) {
            return false;
        }
        if (vertexWeight != null) {
            return true;
        }
        try {
            // The false argument loads the class without running its static initialisers.
            Class<?> type = Class.forName(
                    "yesman.epicfight.api.client.model.transformer.VanillaModelTransformer$ChestPartTransformer$VertexWeight",
                    false,
                    ContinuousBodyWeights.class.getClassLoader());
            vertexWeight = type.getDeclaredConstructor(float.class, float.class, float.class);
            vertexWeight.setAccessible(true);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
            return false;
        }
    }

    /**
     * After this, available and weight return early without touching reflection again.
     */
    private static void disable(Throwable failure) {
        failed = true;
        SCOPE.remove();
        EvviTor.LOGGER.warn("Epic Fight body-weight correction unavailable; retaining its normal conversion", failure);
    }
}
