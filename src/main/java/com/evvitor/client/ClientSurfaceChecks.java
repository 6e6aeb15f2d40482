/*
 * Holds optional client checks driven by system properties. epicFight converts baked armour models
 * into Epic Fight meshes by reflection, captures them for export and then destroys them. reviews
 * bakes every set folder under a review root, and can take appearance definitions from an outside
 * file. It checks the pieces and the set count, and passes each set through epicFight.
 */
package com.evvitor.client;

import com.evvitor.EvviTor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

final class ClientSurfaceChecks {
    private ClientSurfaceChecks() {}

    /**
     * Does nothing unless evvitor.eftest is true; it first looks for the one-argument
     * transformArmorModel and falls back to the three-argument form.
     */
    static void epicFight(String id, Map<String, HumanoidModel<?>> models) throws Exception {
        if (!Boolean.getBoolean("evvitor.eftest")) return;
        Class<?> transformer = Class.forName(
                "yesman.epicfight.api.client.model.transformer.VanillaModelTransformer");
        Object instance = transformer.getConstructor().newInstance();
        Method convert;
        boolean legacy;
        try {
            convert = transformer.getMethod("transformArmorModel", HumanoidModel.class);
            legacy = false;
        } catch (NoSuchMethodException oldApi) {
            convert = transformer.getMethod("transformArmorModel", HumanoidModel.class,
                    ResourceLocation.class, EquipmentSlot.class);
            legacy = true;
        }
        for (Map.Entry<String, HumanoidModel<?>> entry : models.entrySet()) {
            // Piece names map to slots, and any other name fails the run.
            EquipmentSlot slot = switch (entry.getKey()) {
                case "helmet" -> EquipmentSlot.HEAD;
                case "chestplate" -> EquipmentSlot.CHEST;
                case "leggings" -> EquipmentSlot.LEGS;
                case "boots" -> EquipmentSlot.FEET;
                default -> throw new IllegalStateException("Unknown piece " + entry.getKey());
            };
            final Object mesh;
            try {
                // The three-argument form also gets a resource id such as bks_armor:lionel_helmet
                // for set lionel and piece helmet.
                mesh = legacy
                        ? convert.invoke(instance, entry.getValue(),
                                ResourceLocation.m_135820_("bks_armor:" + id + "_" + entry.getKey()), slot)
                        : convert.invoke(instance, entry.getValue());
            } catch (Exception failure) {
                throw new IllegalStateException(
                        "Epic Fight conversion failed for " + id + "/" + entry.getKey(), failure);
            }
            if (mesh == null) {
                throw new IllegalStateException("Epic Fight returned no mesh for " + id);
            }
            // Each mesh is captured first and then destroyed, so one mesh at a time is held.
            RuntimeMeshExport.capture(id, entry.getKey(), mesh, entry.getValue());
            mesh.getClass().getMethod("destroy").invoke(mesh);
        }
    }

    static void reviews() throws Exception {
        String root = System.getProperty("evvitor.surfaceReviewRoot");
        // Skipped entirely unless evvitor.surfaceReviewRoot is set.
        if (root == null) return;
        JsonObject definitions = null;
        String definitionsPath = System.getProperty("evvitor.surfaceReviewDefinitions");
        // When evvitor.surfaceReviewDefinitions names a file, each set's definition comes from
        // that file instead of appearance.json.
        if (definitionsPath != null) {
            try (var reader = Files.newBufferedReader(Path.of(definitionsPath))) {
                definitions = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        int sets = 0;
        int pieces = 0;
        try (var folders = Files.list(Path.of(root))) {
            for (Path folder : folders.sorted().toList()) {
                // Plain files in the root are skipped; each folder must contain a JSON file named
                // after itself, or the read throws.
                if (!Files.isDirectory(folder)) continue;
                String id = folder.getFileName().toString();
                try (var reader = Files.newBufferedReader(folder.resolve(id + ".json"))) {
                    var definition = definitions == null
                            ? AppearanceClient.definition(id)
                            : AppearanceClient.definition(definitions.getAsJsonObject(id));
                    // With an outside definitions file, every reviewed set must enable the dark
                    // lining.
                    if (definitions != null && !definition.dark()) {
                        throw new IllegalStateException(id + " lacks optional dark lining");
                    }
                    var source = JsonParser.parseReader(reader).getAsJsonObject();
                    var models = ArmourModels.bake(source, definition);
                    // The baked keys must match the pieces object declared in the set's own JSON.
                    if (!models.keySet().equals(source.getAsJsonObject("pieces").keySet())) {
                        throw new IllegalStateException(id + " lost a declared piece");
                    }
                    models.values().forEach(ArmourModels::verifyAppearance);
                    epicFight(id, models);
                    sets++;
                    pieces += models.size();
                }
            }
        }
        // Defaults to 175 unless evvitor.surfaceReviewExpected overrides it. Any other folder
        // count fails.
        int expected = Integer.getInteger("evvitor.surfaceReviewExpected", 175);
        if (sets != expected) {
            throw new IllegalStateException("Expected all " + expected + " review sets, got " + sets);
        }
        EvviTor.LOGGER.info("BK ARMOR CURRENT REVIEW PASS: {} sets, {} pieces; Epic Fight={}", sets,
                pieces, Boolean.getBoolean("evvitor.eftest"));
    }
}
