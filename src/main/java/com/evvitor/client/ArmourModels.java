/*
 * Turns the json armour looks into HumanoidModels and switches their parts to match each wearer's
 * appearance choice. modelFor maps a slot to a piece name, loads and bakes the look's pieces once
 * per set, then calls apply on the cached model before returning it. bake builds each piece from
 * the json bones, reshapes the baked cubes and records a Binding of the parts that choices toggle
 * in BINDINGS. apply later scales those parts between 1 and 0.0001. Every wearer shares one model
 * per piece, so apply must run again before each use, and the caches stay valid only until RELOAD
 * clears them.
 */
package com.evvitor.client;

import com.evvitor.Appearance;
import com.evvitor.EvviTor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Builds custom-armour models from the {@code looks/*.json} geometry. */
public final class ArmourModels {
    /** One helmet fit, with its mask height step and whether it is the trimmed one. */
    private record Variant(ModelPart part, int height, boolean trim) {}

    /**
     * Pairs the normal-width fit group of one arm with its slim fit, so apply can show exactly one
     * of the two.
     */
    private record ArmFit(ModelPart normal, ModelPart slim) {}

    /**
     * Parts of one baked model that apply toggles: arm fit pairs, cape bones, mask bones, the
     * helmet fits and the optional dark lining, which is null when the look has none.
     */
    private record Binding(List<ArmFit> arms, List<ModelPart> capes, List<ModelPart> masks,
        List<Variant> variants,
        ModelPart lining) {
    }
    /**
     * Keyed by object identity, because each baked model is a distinct instance that apply looks
     * up directly.
     */
    private static final Map<HumanoidModel<?>, Binding> BINDINGS = new IdentityHashMap<>();
    /**
     * Body cubes outside any cape, filled only when bake runs with leg clearance, and matched by
     * identity in needsContinuousBodyWeights.
     */
    private static final Set<ModelPart.Cube> BODY_CUBES = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Scale applied to fitted armour so it clears the skin. */
    private static final float FIT_SCALE = 1.05F;

    /**
     * Look name to piece name to model; a failed look maps to an empty map, so modelFor falls back
     * for it.
     */
    private static final Map<String, Map<String, HumanoidModel<?>>> CACHE = new ConcurrentHashMap<>();
    /**
     * Looks whose json failed to load; modelFor returns the fallback for these without consulting
     * CACHE.
     */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    /**
     * Drops every cached model, binding and body cube, and the failed-look set, so the next
     * modelFor rebakes from the reloaded resources.
     */
    public static final ResourceManagerReloadListener RELOAD = rm -> {
        CACHE.clear();
        BINDINGS.clear();
        BODY_CUBES.clear();
        AppearanceClient.reload();
        FAILED.clear();
    };

    private ArmourModels() {
    }

    /**
     * Same as the four-argument form with no wearer, so the appearance comes from
     * AppearanceClient's handling of a null wearer.
     */
    public static HumanoidModel<?> modelFor(String set, EquipmentSlot slot, HumanoidModel<?> fallback) {
        return modelFor(set, slot, fallback, null);
    }

    /**
     * Slots other than the four armour slots get the fallback. The model returned is shared and
     * has just been reconfigured for this wearer, so it must be rendered before another call
     * reconfigures it for someone else.
     */
    public static HumanoidModel<?> modelFor(String set, EquipmentSlot slot, HumanoidModel<?> fallback, LivingEntity wearer) {
        String name = switch (slot) {
            case HEAD -> "helmet";
            case CHEST -> "chestplate";
            case LEGS -> "leggings";
            case FEET -> "boots";
            default -> null;
        };
        if (name == null) return fallback;
        if (FAILED.contains(set)) return fallback;
        HumanoidModel<?> m = CACHE.computeIfAbsent(set, ArmourModels::load).get(name);
        if (m != null) {
            // apply the wearer's choice before the shared model is handed out
            var choice = AppearanceClient.get(wearer, set);
            apply(m, choice, AppearanceClient.slimArms(wearer, choice));
        }
        return m != null ? m : fallback;
    }

    /** Returns the baked pieces for one look, or an empty map (vanilla fallback) if the file is missing or bad. */
    private static Map<String, HumanoidModel<?>> load(String set) {
        // A set named "knight" would be read from looks/knight.json in the mod's namespace.
        ResourceLocation rl = new ResourceLocation(EvviTor.MODID, "looks/" + set + ".json");
        // Any failure to open, parse or bake, including a missing key in the json, lands in the
        // catch below.
        try (var r = Minecraft.m_91087_().m_91098_().m_215597_(rl)) {
            return bake(JsonParser.parseReader(r).getAsJsonObject(), AppearanceClient.definition(set));
        } catch (Exception e) {
            // The empty map is still stored by computeIfAbsent, so neither path retries until a
            // reload clears both sets.
            FAILED.add(set);
            EvviTor.LOGGER.error("[invaders] the armour look '{}' did not load from {}", set, rl, e);
            return new HashMap<>();
        }
    }

    /** Build a {@link HumanoidModel} for every piece present in a look's json. */
    public static Map<String, HumanoidModel<?>> bake(JsonObject look) {
        // Bakes with an empty definition and leg clearance on, for callers that have no appearance
        // data.
        return bake(look, new AppearanceClient.Definition(Set.of(), Set.of(),
            Set.of(), false, 0, 0));
    }

    public static Map<String, HumanoidModel<?>> bake(JsonObject look, AppearanceClient.Definition definition) {
        return bake(look, definition, true);
    }

    /**
     * Each entry of "pieces" becomes one model. When legClearance is false, leg widening and
     * body-cube registration are skipped; everything else is the same.
     */
    static Map<String, HumanoidModel<?>> bake(JsonObject look, AppearanceClient.Definition definition,
            boolean legClearance) {
        Map<String, HumanoidModel<?>> out = new HashMap<>();
        JsonArray tex = look.getAsJsonArray("texture");
        // The texture size from the "texture" array sets the UV scale of every baked layer.
        int tw = tex.get(0).getAsInt(), th = tex.get(1).getAsInt();

        for (var piece : look.getAsJsonObject("pieces").entrySet()) {
            MeshDefinition md = new MeshDefinition();
            PartDefinition root = md.m_171576_();

            Map<String, PartDefinition> slots = new HashMap<>();
            // Every piece gets all seven humanoid parts, even empty ones, so HumanoidModel can
            // find each child it expects.
            slots.put("head", root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 0, 0)));
            slots.put("hat", root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 0, 0)));
            slots.put("body", root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 0, 0)));
            // Pivots follow the humanoid layout: arms at plus or minus 5 on x and 2 down, legs at
            // plus or minus 1.9 on x and 12 down.
            slots.put("right_arm", root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5, 2, 0)));
            slots.put("left_arm", root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5, 2, 0)));
            slots.put("right_leg", root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9f, 12, 0)));
            slots.put("left_leg", root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9f, 12, 0)));

            for (var hung : piece.getValue().getAsJsonObject().entrySet()) {
                PartDefinition on = slots.get(hung.getKey());
                // Json keys that are not one of the seven parts are ignored here and in the later
                // loops.
                if (on == null) continue;
                // centre of each part; the fit group is offset so the clearance scale grows around it
                float cx = switch (hung.getKey()) {
                    case "right_arm" -> -1;
                    case "left_arm" -> 1;
                    default -> 0;
                };
                // With FIT_SCALE 1.05 the group offset is c times -0.05, so the later uniform
                // scale grows around c. For the head, cy is -4, giving a y offset of 0.2, and a
                // vertex at -8 ends at 0.2 + 1.05 × -8 = -8.2, which is the same as -4 + 1.05 ×
                // -4.
                float cy = switch (hung.getKey()) {
                    case "head", "hat" -> -4;
                    case "right_arm", "left_arm" -> 4;
                    default -> 6;
                };
                // a helmet gets four fits when the look defines masks or fronts; arms get a second,
                // slim fit; everything else gets one
                boolean adjustable = piece.getKey().equals("helmet") && hung.getKey().equals("head")
                    && !(definition.masks().isEmpty() && definition.fronts().isEmpty());
                boolean arm = hung.getKey().endsWith("_arm");
                // Fit names come out as armour_fit and armour_fit_1 to _3 for helmet fits, or
                // armour_fit_slim for the second arm fit.
                for (int variant = 0; variant < (adjustable ? 4 : (arm ? 2 : 1)); variant++) {
                    boolean slim = arm && variant == 1;
                    // The slim arm's centre sits halfway in, so its x offset is 0.025 instead of
                    // 0.05 on the right arm.
                    float fitX = slim ? cx * 0.5F : cx;
                    PartDefinition fitted = on.m_171599_(
                        slim ? "armour_fit_slim" : ("armour_fit" + (variant == 0 ? "" : "_" + variant)),
                        CubeListBuilder.m_171558_(), PartPose.m_171419_(fitX * (1 - FIT_SCALE),
                        cy * (1 - FIT_SCALE), 0));
                    // n numbers the top-level bones of this part so that equal bone names still
                    // get unique child names.
                    int n = 0;
                    for (var b : hung.getValue().getAsJsonArray()) {
                        // The bone prefix carries the variant index. bind() rebuilds names with
                        // the same "_vN_", so the two must stay in step.
                        bone(fitted, b.getAsJsonObject(), n++,
                            piece.getKey() + "_" + hung.getKey() + "_v" + variant + "_", definition);
                    }
                }
            }
            // dark inner lining just outside the head, shown only when the wearer chooses it
            if (piece.getKey().equals("helmet") && definition.dark()) {
                // An 8×8×8 head-sized cube inflated by 0.08, textured from the definition's u and
                // v, added directly to the head and not to any fit group.
                slots.get("head").m_171599_("dark_lining", CubeListBuilder.m_171558_()
                    .m_171514_(definition.u(), definition.v())
                    .m_171488_(-4, -8, -4, 8, 8, 8, new CubeDeformation(0.08f)), PartPose.f_171404_);
            }

            // Everything after baking edits the baked ModelParts, not the definitions.
            ModelPart baked = LayerDefinition.m_171565_(md, tw, th).m_171564_();
            for (String part : piece.getValue().getAsJsonObject().keySet()) {
                if (!slots.containsKey(part)) continue;
                // Probes all four helmet fit names; arms and other parts have only armour_fit, so
                // the later names are simply absent for them.
                for (int variant = 0; variant < 4; variant++) {
                    String name = "armour_fit" + (variant == 0 ? "" : "_" + variant);
                    if (baked.m_171324_(part).m_233562_(name)) {
                        ModelPart fitted = baked.m_171324_(part).m_171324_(name);
                        // Stretching runs before the clearance scale, so its size windows see the
                        // json's own cube sizes.
                        extendUnderlayers(fitted, part);
                        if (variant > 0) {
                            // Fit 1 gets step -1; fits 2 and 3 get step 1, with fit 3 the trimmed
                            // one. These match the heights and trim flags recorded as Variants
                            // below.
                            HelmetFit.adjust(fitted, variant == 1 ? -1 : 1, variant == 3, definition);
                        }
                        bakeClearance(fitted);
                        // Leg widening runs after clearance, on vertices already scaled by
                        // FIT_SCALE.
                        if (legClearance) {
                            fitLegBaseSkin(fitted, part);
                        }
                    }
                }
                // The slim arm fit gets the same underlayer stretch and clearance, with SlimArmFit
                // reshaping it in between.
                if (baked.m_171324_(part).m_233562_("armour_fit_slim")) {
                    ModelPart fitted = baked.m_171324_(part).m_171324_("armour_fit_slim");
                    extendUnderlayers(fitted, part);
                    SlimArmFit.bake(fitted, part.equals("right_arm"));
                    bakeClearance(fitted);
                }
            }
            // Every part in the baked tree is cast to FittedModelPart, so the ModelPart class must
            // implement that interface at runtime, and each part is told to use its fitted
            // polygons.
            baked.m_171331_().forEach(p -> ((FittedModelPart)(Object)p).evvitor$useFittedPolygons());
            var model = new HumanoidModel<LivingEntity>(baked);
            var arms = new ArrayList<ArmFit>();
            var capes = new ArrayList<ModelPart>();
            var masks = new ArrayList<ModelPart>();
            var variants = new ArrayList<Variant>();
            // collect the parts that each appearance choice toggles
            for (var hung : piece.getValue().getAsJsonObject().entrySet()) {
                if (!slots.containsKey(hung.getKey())) continue;
                // walk the hierarchy that bone() built under the fit group
                ModelPart parent = baked.m_171324_(hung.getKey()).m_171324_("armour_fit");
                int i = 0;
                for (var b : hung.getValue().getAsJsonArray()) {
                    // Prefix "_v0_" rebuilds the names that bone gave the first fit; a mismatch
                    // would make the child lookup fail.
                    bind(parent, b.getAsJsonObject(), i++,
                        piece.getKey() + "_" + hung.getKey() + "_v0_", definition, capes, masks, variants);
                }
                ModelPart limb = baked.m_171324_(hung.getKey());
                if (limb.m_233562_("armour_fit_slim")) {
                    ModelPart slimFit = limb.m_171324_("armour_fit_slim");
                    // The slim fit was built as variant 1, so its bones are found with the "_v1_"
                    // prefix.
                    arms.add(new ArmFit(parent, slimFit));
                    i = 0;
                    for (var b : hung.getValue().getAsJsonArray()) {
                        bind(slimFit, b.getAsJsonObject(), i++,
                            piece.getKey() + "_" + hung.getKey() + "_v1_", definition, capes, masks, variants);
                    }
                }
                // A helmet's other fits hang the same bones, so their capes follow the choice too.
                for (int v = 1; v < 4 && limb.m_233562_("armour_fit_" + v); v++) {
                    i = 0;
                    for (var b : hung.getValue().getAsJsonArray()) {
                        bind(limb.m_171324_("armour_fit_" + v), b.getAsJsonObject(), i++,
                            piece.getKey() + "_" + hung.getKey() + "_v" + v + "_", definition, capes, masks, variants);
                    }
                }
            }
            // Fit 1 exists only when the helmet was made adjustable. Heights go 0, -1, 1, 1 with
            // only fit 3 trimmed, so each mask step and trim pair selects exactly one fit in
            // apply.
            if (baked.m_171324_("head").m_233562_("armour_fit_1")) {
                for (int v = 0; v < 4; v++) {
                    variants.add(new Variant(
                        baked.m_171324_("head").m_171324_("armour_fit" + (v == 0 ? "" : "_" + v)),
                        v == 0 ? 0 : (v == 1 ? -1 : 1), v == 3));
                }
            }
            // Registered under the model instance that modelFor will later hand to apply.
            BINDINGS.put(model, new Binding(arms, capes, masks, variants,
                baked.m_171324_("head").m_233562_("dark_lining") ? baked.m_171324_("head").m_171324_("dark_lining") : null));
            if (legClearance) {
                // remember the body cubes outside any cape for continuous body weighting
                Set<ModelPart.Cube> capeCubes = Collections.newSetFromMap(new IdentityHashMap<>());
                for (ModelPart cape : capes) {
                    // Every cube under each cape is gathered, so the body walk below can leave
                    // those cubes out.
                    cape.m_171309_(new PoseStack(), (pose, path, index, cube) -> capeCubes.add(cube));
                }
                model.f_102810_.m_171309_(new PoseStack(), (pose, path, index, cube) -> {
                    if (!capeCubes.contains(cube)) BODY_CUBES.add(cube);
                });
            }
            // Each piece gets its own model, keyed by the piece's json name such as "helmet".
            out.put(piece.getKey(), model);
        }
        return out;
    }

    /**
     * Identity lookup, true only for non-cape body cubes of models baked with leg clearance.
     */
    public static boolean needsContinuousBodyWeights(ModelPart.Cube cube) {
        return BODY_CUBES.contains(cube);
    }

    /** Bind one json bone, and all of its descendants, to the corresponding fit-part. */
    private static void bind(ModelPart parent, JsonObject b, int index, String prefix,
            AppearanceClient.Definition d, List<ModelPart> capes, List<ModelPart> masks,
            List<Variant> variants) {
        // Rebuilds the same name that bone created: prefix, json name and sibling index. Children
        // extend the prefix with this bone's index, matching bone's recursion.
        String name = b.get("n").getAsString();
        ModelPart part = parent.m_171324_(prefix + name + "_" + index);
        // A bone whose json name is listed among the definition's capes or masks is collected; the
        // same name on several fits is collected once per fit.
        if (d.capes().contains(name)) capes.add(part);
        if (d.masks().contains(name)) masks.add(part);
        int i = 0;
        for (var k : b.getAsJsonArray("k")) {
            bind(part, k.getAsJsonObject(), i++, prefix + index + "_", d, capes, masks, variants);
        }
    }

    /** Shows exactly one wearer choice; the opposite state is scaled to nothing instead of hidden. */
    private static void apply(HumanoidModel<?> model, Appearance.Choice choice) {
        // The wearer is null here, so the slim choice comes from AppearanceClient's handling of a
        // null wearer together with the choice.
        apply(model, choice, AppearanceClient.slimArms(null, choice));
    }

    private static void apply(HumanoidModel<?> model, Appearance.Choice choice, boolean slim) {
        // Models without a binding, such as ones baked elsewhere, are left untouched.
        Binding b = BINDINGS.get(model);
        if (b == null) return;
        // every group is set on each call, since one model serves every wearer
        for (ArmFit arm : b.arms()) {
            // 0.0001 rather than 0 keeps the hidden fit's transform invertible while making it too
            // small to see.
            arm.normal().f_233553_ = arm.normal().f_233554_ = arm.normal().f_233555_ = slim ? 0.0001f : 1f;
            arm.slim().f_233553_ = arm.slim().f_233554_ = arm.slim().f_233555_ = slim ? 1f : 0.0001f;
        }
        for (ModelPart part : b.capes()) {
            part.f_233553_ = part.f_233554_ = part.f_233555_ = choice.hideCape() ? 0.0001f : 1f;
        }
        for (Variant variant : b.variants()) {
            // Step -1 selects fit 1 and step 0 fit 0. Step 1 selects fit 2 when untrimmed and fit
            // 3 when trimmed, because the trim flag is compared only at height 1.
            boolean active = variant.height() == choice.maskStep()
                && (variant.height() != 1 || variant.trim() == choice.trim());
            variant.part().f_233553_ = variant.part().f_233554_ = variant.part().f_233555_ = active ? 1f : 0.0001f;
        }
        if (b.lining() != null) {
            b.lining().f_233553_ = b.lining().f_233554_ = b.lining().f_233555_ = choice.darkInterior() ? 1f : 0.0001f;
        }
    }

    /** Checks a baked model's appearance binding across every choice. */
    static void verifyAppearance(HumanoidModel<?> model) {
        // Throws at the first broken rule, so a bad look fails loudly instead of rendering
        // wrongly.
        Binding binding = BINDINGS.get(model);
        if (binding == null) throw new IllegalStateException("Missing appearance binding");
        for (ArmFit arm : binding.arms()) {
            // armVertices sets both fits to full scale, so the comparison sees real geometry, not
            // geometry collapsed to 0.0001.
            Map<String, float[]> normal = armVertices(arm.normal());
            Map<String, float[]> slim = armVertices(arm.slim());
            // Keys already map the slim "_v1_" names back to "_v0_", so equal key sets mean the
            // same bones, cubes, faces and vertex counts.
            if (!normal.keySet().equals(slim.keySet())) {
                throw new IllegalStateException("Slim arm topology mismatch");
            }
            // The comparison decides the direction of the quarter-unit shift. On the right arm,
            // normal x -3 should give slim x -3 × 0.75 + 0.25 = -2.0.
            boolean right = arm.normal() == model.f_102811_.m_171324_("armour_fit");
            for (String key : normal.keySet()) {
                float[] a = normal.get(key), b = slim.get(key);
                // slim x is three quarters of the normal x, shifted by a quarter unit. UVs never move.
                if (Math.abs(b[0] - (a[0] * 0.75f + (right ? 0.25f : -0.25f))) > 0.001f
                    || Math.abs(b[1] - a[1]) > 0.001f
                    || Math.abs(b[2] - a[2]) > 0.001f || a[3] != b[3] || a[4] != b[4]) {
                    throw new IllegalStateException("Slim arm dimensions or UVs changed incorrectly: " + key);
                }
            }
        }
        // Exercise every flag combination on the one real model.
        for (boolean slim : new boolean[] {true, false}) {
            for (int step : new int[] {-1, 0, 1}) {
                for (boolean trim : new boolean[] {false, true}) {
                    for (boolean dark : new boolean[] {true, false}) {
                        // The first Choice argument is true in every combination, so cape hiding
                        // itself is not varied here.
                        apply(model, new Appearance.Choice(true, dark, step, trim, slim));
                        if (binding.lining() != null && binding.lining().f_233553_ != (dark ? 1f : 0.0001f)) {
                            throw new IllegalStateException("Dark interior choice leaked between wearers");
                        }
                        for (ArmFit arm : binding.arms()) {
                            if (arm.normal().f_233553_ != (slim ? 0.0001f : 1f)
                                || arm.slim().f_233553_ != (slim ? 1f : 0.0001f)) {
                                throw new IllegalStateException("Slim arm choice leaked between wearers");
                            }
                        }
                        // Counts fits at full x scale; any step and trim pair from the loops must
                        // leave exactly one.
                        if (!binding.variants().isEmpty()
                            && binding.variants().stream().filter(v -> v.part().f_233553_ == 1f).count() != 1) {
                            throw new IllegalStateException("Expected one active helmet fit");
                        }
                        // every helmet fit must keep finite vertices
                        for (Variant variant : binding.variants()) {
                            variant.part().m_171309_(new PoseStack(), (pose, path, index, cube) -> {
                                for (ModelPart.Polygon face : cube.f_104341_) {
                                    for (ModelPart.Vertex vertex : face.f_104359_) {
                                        if (!Float.isFinite(vertex.f_104371_.x()) || !Float.isFinite(vertex.f_104371_.y())
                                            || !Float.isFinite(vertex.f_104371_.z())) {
                                            throw new IllegalStateException("Invalid helmet vertex");
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        // Resetting to the default after the loops checks that no combination left a lasting trace
        // on the shared model.
        apply(model, Appearance.Choice.DEFAULT);
        // The default choice must leave the lining hidden and every cape at full size.
        if (binding.lining() != null && binding.lining().f_233553_ != 0.0001f) {
            throw new IllegalStateException("Dark interior not reset");
        }
        for (ModelPart cape : binding.capes()) {
            if (cape.f_233553_ != 1f) throw new IllegalStateException("Cape not restored");
        }
    }

    /**
     * Collects each vertex's posed position and UV under a key of path, cube index, face and
     * vertex. The TreeMap keeps the order stable, and replacing "_v1_" lets slim and normal keys
     * match.
     */
    private static Map<String, float[]> armVertices(ModelPart part) {
        part.f_233553_ = part.f_233554_ = part.f_233555_ = 1f;
        Map<String, float[]> result = new TreeMap<>();
        part.m_171309_(new PoseStack(), (pose, path, index, cube) -> {
            int f = 0;
            for (ModelPart.Polygon face : cube.f_104341_) {
                // A face normal that is not finite or not unit length fails the check before its
                // vertices are read.
                if (!Float.isFinite(face.f_104360_.x()) || Math.abs(face.f_104360_.length() - 1f) > 0.001f) {
                    throw new IllegalStateException("Invalid slim arm normal");
                }
                int v = 0;
                for (ModelPart.Vertex vertex : face.f_104359_) {
                    // Vertex units are 1/16 of the pose's units, hence the divide before
                    // transforming and the multiply after.
                    Vector3f p = pose.m_252922_()
                        .transformPosition(new Vector3f(vertex.f_104371_).div(16f)).mul(16f);
                    result.put(path.replace("_v1_", "_v0_") + "/" + index + "/" + f + "/" + v++,
                        new float[] {p.x(), p.y(), p.z(), vertex.f_104372_, vertex.f_104373_});
                }
                f++;
            }
        });
        return result;
    }

    /**
     * Widens a skin-sized leg cube by a tenth on its outer side, keeping its inner edge, when it
     * spans the leg's pivot and reaches the 1.95 leg radius.
     */
    private static void fitLegBaseSkin(ModelPart fitted, String bodyPart) {
        // Only legs are widened; other parts return at once.
        if (!bodyPart.equals("right_leg") && !bodyPart.equals("left_leg")) return;
        // Mirroring by sign makes outward positive on both legs, so one rule serves both sides.
        float sign = bodyPart.equals("right_leg") ? -1 : 1;
        // extra width added on the outer side
        float outwardBias = 0.1f;
        fitted.m_171309_(new PoseStack(), (pose, path, index, cube) -> {
            float w = cube.f_104338_ - cube.f_104335_, h = cube.f_104339_ - cube.f_104336_, d = cube.f_104340_ - cube.f_104337_;
            // Only cubes about 4 wide, 3.8 to 4.3 deep and at least about 1 tall are considered.
            if (w < 3.8f || w > 4.2f || d < 3.8f || d > 4.3f || h < .99f) return;

            Matrix4f matrix = pose.m_252922_();
            // only cubes whose transform leaves x unscaled and unrotated
            if (Math.abs(matrix.m00() - 1f) > 1e-5f || Math.abs(matrix.m10()) > 1e-5f
                || Math.abs(matrix.m20()) > 1e-5f) return;

            float inner = Float.POSITIVE_INFINITY, outer = -Float.POSITIVE_INFINITY;
            // Faces share vertex objects, so collecting them by identity moves each one exactly
            // once.
            Set<Vector3f> vertices = Collections.newSetFromMap(new IdentityHashMap<>());
            for (ModelPart.Polygon face : cube.f_104341_) {
                for (ModelPart.Vertex vertex : face.f_104359_) vertices.add(vertex.f_104371_);
            }
            for (Vector3f vertex : vertices) {
                // Adds the pose's x translation, scaled to vertex units, so inner and outer are
                // measured from the leg's pivot.
                float x = sign * (vertex.x() + matrix.m30() * 16f);
                inner = Math.min(inner, x);
                outer = Math.max(outer, x);
            }
            if (inner >= 0f || outer < 1.95f) return; // Only cubes spanning the pivot out to the leg radius.

            // Example for a right-leg cube spanning x -2 to 2 with no translation: inner is -2,
            // outer 2 and widths 4 then 4.1. The outer vertex maps to -2 + 4 × 4.1 / 4 = 2.1,
            // giving x = -2.1, while the inner vertex stays at x = 2.
            float oldWidth = outer - inner;
            float newWidth = oldWidth + outwardBias;
            for (Vector3f vertex : vertices) {
                float x = sign * (vertex.x() + matrix.m30() * 16f);
                vertex.x = sign * (inner + (x - inner) * newWidth / oldWidth)
                    - matrix.m30() * 16f;
            }
        });
    }

    private static void extendUnderlayers(ModelPart fitted, String bodyPart) {
        // Only arms and the torso have underlayers to stretch.
        boolean arm = bodyPart.endsWith("arm"), torso = bodyPart.equals("body");
        if (!arm && !torso) return;
        fitted.m_171309_(new PoseStack(), (pose, path, index, cube) -> {
            float w = cube.f_104338_ - cube.f_104335_, h = cube.f_104339_ - cube.f_104336_, d = cube.f_104340_ - cube.f_104337_;
            // A sleeve is an arm cube about 4 by 4 and at least 8 tall; a core is a torso cube
            // about 8 wide, 3.8 to 5.2 deep and at least 8 tall.
            boolean sleeve = arm && w >= 3.8f && w <= 4.2f && d >= 3.8f && d <= 4.3f && h >= 8f;
            boolean core = torso && w >= 7.8f && w <= 8.2f && d >= 3.8f && d <= 5.2f && h >= 8f;
            if (!sleeve && !core) return;
            float min = Float.POSITIVE_INFINITY, max = -Float.POSITIVE_INFINITY;
            for (ModelPart.Polygon face : cube.f_104341_) {
                for (ModelPart.Vertex vertex : face.f_104359_) {
                    min = Math.min(min, vertex.f_104371_.y());
                    max = Math.max(max, vertex.f_104371_.y());
                }
            }
            // Stretch skin-sized underlayers by up to 0.16 toward the skin's ends. Never shorten them.
            float targetMin = sleeve ? Math.max(min - 0.16f, Math.min(min, -2.16f)) : min;
            // For a sleeve from -2 to 10 the targets are -2.16 and 10.16. A sleeve already
            // reaching -2.5 keeps its bottom, and a core ending at 12.1 is capped at 12.2.
            float targetMax = Math.min(max + 0.16f, Math.max(max, core ? 12.2f : 10.16f));
            // vertices are shared between faces, so move each one only once
            Set<Vector3f> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (ModelPart.Polygon face : cube.f_104341_) {
                for (ModelPart.Vertex vertex : face.f_104359_) {
                    if (seen.add(vertex.f_104371_)) {
                        // A linear remap of y from min..max onto targetMin..targetMax, so cube
                        // proportions are kept along the length.
                        vertex.f_104371_.y = targetMin + (vertex.f_104371_.y() - min) * (targetMax - targetMin) / (max - min);
                    }
                }
            }
        });
    }

    /**
     * Scales every descendant's offset and every vertex by FIT_SCALE while keeping rotations,
     * which grows the whole subtree uniformly about the fit group's origin.
     */
    private static void bakeClearance(ModelPart fitted) {
        // The descendants are collected into a list first; the fit group itself keeps the offset
        // set in bake, since that offset is what centres the scale.
        for (ModelPart part : fitted.m_171331_().toList()) {
            if (part == fitted) continue;
            PartPose old = part.m_233566_();
            PartPose pose = PartPose.m_171423_(old.f_171405_ * FIT_SCALE, old.f_171406_ * FIT_SCALE,
                old.f_171407_ * FIT_SCALE, old.f_171408_, old.f_171409_, old.f_171410_);
            // The scaled pose is written through both setters, so a later pose reset cannot undo
            // the clearance.
            part.m_233560_(pose);
            part.m_171322_(pose);
        }
        // scale each shared vertex only once
        Set<Vector3f> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        fitted.m_171309_(new PoseStack(), (pose, path, index, cube) -> {
            for (ModelPart.Polygon polygon : cube.f_104341_) {
                for (ModelPart.Vertex vertex : polygon.f_104359_) {
                    if (visited.add(vertex.f_104371_)) {
                        vertex.f_104371_.mul(FIT_SCALE);
                    }
                }
            }
        });
    }

    private static void bone(PartDefinition parent, JsonObject b, int index, String prefix,
            AppearanceClient.Definition definition) {
        // Bone json holds "n" name, "p" pivot, "r" rotation, "c" cubes and "k" children. Each cube
        // row is u, v, a mirror flag (non-zero means true), origin x y z, size x y z and an
        // inflation.
        JsonArray p = b.getAsJsonArray("p"), r = b.getAsJsonArray("r");
        CubeListBuilder cubes = CubeListBuilder.m_171558_();
        for (var ce : b.getAsJsonArray("c")) {
            JsonArray c = ce.getAsJsonArray();
            cubes.m_171514_(c.get(0).getAsInt(), c.get(1).getAsInt()).m_171555_(c.get(2).getAsInt() != 0)
                .m_171488_(c.get(3).getAsFloat(), c.get(4).getAsFloat(), c.get(5).getAsFloat(),
                    c.get(6).getAsFloat(), c.get(7).getAsFloat(), c.get(8).getAsFloat(),
                    new CubeDeformation(c.get(9).getAsFloat()));
        }
        // A first bone "visor" at index 0 on a helmet's head fit 0 gets the name
        // helmet_head_v0_visor_0. Its child "strap" at index 1 gets helmet_head_v0_0_strap_1.
        PartDefinition me = parent.m_171599_(prefix + b.get("n").getAsString() + "_" + index, cubes,
            PartPose.m_171423_(p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat(),
                r.get(0).getAsFloat(), r.get(1).getAsFloat(), r.get(2).getAsFloat()));
        int n = 0;
        for (var k : b.getAsJsonArray("k")) bone(me, k.getAsJsonObject(), n++, prefix + index + "_", definition);
    }
}
