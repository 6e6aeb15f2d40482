/*
 * Checks how armour models become Epic Fight skinned meshes and how body vertices split between
 * two joints. chestplate writes a look with one body cube per requested height, bakes it through
 * ArmourModels and converts it with VanillaModelTransformer. y reads pixel heights back from the
 * flat positions array, and assertBodyWeights compares chosen vertices with an expected
 * chest-weight curve. The last test launches a client run and inspects the meshes it exports.
 */
package com.evvitor.client;

import static org.junit.jupiter.api.Assertions.*;

import com.evvitor.TestGame;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.DoubleUnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.VanillaModelTransformer;
import yesman.epicfight.api.client.model.transformer.VanillaModelTransformer.ChestPartTransformer;

class EpicFightTest {
    /** Converts a baked chestplate whose body bone holds a cube from y lo to each hi (Minecraft pixels, before the 1.05 fit). */
    static SkinnedMesh chestplate(float lo, float... his) {
        // Builds one cube per hi, with hi - lo as its height field, so each cube starts at lo;
        // chestplate(8, 20) gives one cube 12 tall.
        String cubes = IntStream.range(0, his.length).mapToObj(i -> "[0,0,0,-4.5," + lo + ",-2.5,9," + (his[i] - lo) + ",5,0]")
                .collect(Collectors.joining(","));
        // Gson's JsonParser.parseString reads leniently, so the single-quoted keys and strings
        // here are accepted as written.
        var look = JsonParser.parseString("{'texture':[64,32],'pieces':{'chestplate':{'body':[{'n':'plate','p':[0,0,0],"
                + "'r':[0,0,0],'c':[" + cubes + "],'k':[]}]}}}").getAsJsonObject();
        return new VanillaModelTransformer().transformArmorModel(ArmourModels.bake(look).get("chestplate"));
    }

    static List<Integer> all(SkinnedMesh mesh) {
        // positions holds x, y, z per vertex, so a length of 72 gives vertices 0 to 23.
        return IntStream.range(0, mesh.positions.length / 3).boxed().toList();
    }

    static float y(SkinnedMesh mesh, int vertex) {
        // y sits at offset 1 of each triple, and multiplying by 16 gives the pixel heights the
        // tests compare.
        return mesh.positions[3 * vertex + 1] * 16;
    }

    /** Each vertex split between chest (8) and torso (7), the chest taking expected(y in pixels). */
    static void assertBodyWeights(SkinnedMesh mesh, List<Integer> vertices, DoubleUnaryOperator expected) {
        for (int i : vertices) {
            // Both joints must be listed in this order, chest 8 first, because the chest weight is
            // read from slot 0 below.
            assertArrayEquals(new int[] {8, 7}, mesh.affectingJointIndices[i]);
            float chest = mesh.weights[mesh.affectingWeightIndices[i][0]];
            assertEquals(expected.applyAsDouble(y(mesh, i)), chest, 1e-4, "chest weight at y " + y(mesh, i));
            assertEquals(1 - chest, mesh.weights[mesh.affectingWeightIndices[i][1]], 1e-4);
        }
    }

    @Test
    void bakedBodyCubesTakeContinuousWeightsAndVanillaKeepsItsOwn() {
        // Epic Fight y = 24 - (1.05 y - 0.3): the first cube spans 12..24, the second 15..24.
        SkinnedMesh mesh = chestplate(0.3F / 1.05F, 12.3F / 1.05F, 9.3F / 1.05F);
        // Tracing the formula: lo gives 24 - (0.3 - 0.3) = 24, and the first hi gives 24 - (12.3 -
        // 0.3) = 12, the mesh's extreme heights.
        assertEquals(12, all(mesh).stream().mapToDouble(i -> y(mesh, i)).min().orElseThrow(), 1e-3);
        assertEquals(24, all(mesh).stream().mapToDouble(i -> y(mesh, i)).max().orElseThrow(), 1e-3);
        assertBodyWeights(mesh, all(mesh), y -> ContinuousBodyWeights.chestWeight((float) y));
        var at15 = all(mesh).stream().filter(i -> Math.abs(y(mesh, i) - 15) < 1e-3).toList();
        // Only the second cube reaches 15; its end face and four side faces each carry their own
        // corners there, so 4 + 4 × 2 = 12.
        assertEquals(12, at15.size());
        // Pins the curve itself at 0.245 for y 15, since the checks above only compare the mesh
        // with whatever chestWeight returns.
        assertEquals(0.245, mesh.weights[mesh.affectingWeightIndices[at15.get(0)][0]], 1e-3);

        // A vanilla model lowered 3 pixels (body 9..21; at 21 the two curves differ) keeps the converter's own weights.
        SkinnedMesh vanilla = new VanillaModelTransformer().transformArmorModel(new HumanoidModel<>(
                HumanoidModel.m_170681_(CubeDeformation.f_171458_, 3F).m_171576_().m_171583_(64, 32)));
        var body = vanilla.parts.get("body").getVertices().stream().map(SkinnedMesh.VertexIndices::position).toList();
        // Makes sure a vertex at 21 exists, so the next check would fail if the continuous curve
        // were applied to this vanilla model.
        assertTrue(body.stream().anyMatch(i -> Math.abs(y(vanilla, i) - 21) < 1e-3));
        assertBodyWeights(vanilla, body, y -> ChestPartTransformer.getYClipWeight((float) y).chestWeight());
    }

    @Test
    void bodyCubeHangingBelowTheBodyIsBlendedFromTheConnectedCentre() {
        // Epic Fight y 3.3..15.9: its own centre (9.6) lies below the body, which alone would give it wholly to the torso.
        SkinnedMesh mesh = chestplate(8, 20);
        assertBodyWeights(mesh, all(mesh), y -> ContinuousBodyWeights.chestWeight((float) y));
    }

    @Test
    void clientConvertsEveryPieceAndExportsMeshes(@TempDir Path root) throws Exception {
        var run = TestGame.launch("client", "evvitor.clienttest=true", "evvitor.eftest=true", "evvitor.meshExportRoot=" + root,
                "evvitor.meshExportSets=lionel,foreign-vanilla,lionel-baseline", "evvitor.meshExportPoses=true",
                "evvitor.meshExportJointPoses=true", "evvitor.meshExportAppearance=true");
        assertEquals(0, run.exit(), run.output());
        assertTrue(run.output().contains("BK ARMOR EPIC FIGHT PASS: all 585 pieces converted into skinned meshes"), run.output());
        try (var dirs = Files.list(root)) {
            // Exactly the three requested sets must appear as folders; try-with-resources closes
            // the directory stream.
            assertEquals(Set.of("lionel", "foreign-vanilla", "lionel-baseline"),
                    dirs.map(p -> p.getFileName().toString()).collect(Collectors.toSet()));
        }
        for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"}) {
            assertTrue(Files.exists(root.resolve("lionel/" + piece + ".json")), piece);
            assertTrue(Files.exists(root.resolve("lionel-baseline/" + piece + ".json")), piece);
        }
        var foreign = JsonParser.parseString(Files.readString(root.resolve("foreign-vanilla/chestplate.json"))).getAsJsonObject();
        // positions stores three floats per vertex, so the foreign chestplate must have 168
        // vertices.
        assertEquals(168 * 3, foreign.getAsJsonArray("positions").size());
        for (String key : new String[] {"ef_getVertexPosition_controlled_poses", "ef_getVertexPosition_joint_poses", "appearance_part_transforms"})
            assertTrue(foreign.has(key), key);
    }
}
