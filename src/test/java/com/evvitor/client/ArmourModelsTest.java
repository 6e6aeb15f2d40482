/*
 * Checks how armour models are built from look files and appearance definitions, and how they
 * follow each wearer's choice. Before each test, a temporary pack is placed first in the pack list
 * with a banished_knight look (head shell and mask bones, body plate and cape, arms, legs) and a
 * definition with a dark lining, and MC.m_91391_ is called so models are rebuilt from it. shown
 * turns a part's scales into 1 for full size, 0 for 0.0001 and ? for anything else, so the helmet
 * and chest strings record which fit, arm width, lining and cape are showing. The last test
 * launches the client self-check in separate processes.
 */
package com.evvitor.client;

import static com.evvitor.client.AppearanceClient.*;
import static net.minecraft.world.entity.EquipmentSlot.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evvitor.Appearance;
import com.evvitor.Appearance.Choice;
import com.evvitor.TestGame;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.*;
import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ArmourModelsTest {
    static final Minecraft MC = Minecraft.m_91087_();
    /**
     * The fallback model handed to the mod; assertSame against it detects when the mod gives it
     * back unchanged.
     */
    static final HumanoidModel<LivingEntity> VANILLA =
        new HumanoidModel<>(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0).m_171576_().m_171583_(64, 32));
    static final ItemStack HELM = TestGame.stack("bks_armor:banished_knight_helmet"),
        MAIL = TestGame.stack("bks_armor:banished_knight_chestplate");
    /**
     * The second bone is named mask, the same name the definitions list under masks.
     */
    static final String FACE = bone("shell", "0,0,0,-4,-8,-4,8,8,8") + "," + bone("mask", "32,0,0,-4,-4,-5,8,4,1");
    @TempDir static Path pack;

    /**
     * Builds one bone in the look format with the given name and a single cube made of the given
     * numbers followed by 0.25.
     */
    static String bone(String name, String cube) {
        return "{\"n\":\"" + name + "\",\"p\":[0,0,0],\"r\":[0,0,0],\"c\":[[" + cube + ",0.25]],\"k\":[]}";
    }

    /** Head bones as given, body plate and cape, arms, legs. */
    static String look(String head) {
        String leg = bone("greave", "0,0,0,-2,0,-2,4,12,4");
        return "{\"texture\":[64,64],\"pieces\":{\"helmet\":{\"head\":[" + head + "]},\"chestplate\":{\"body\":["
            + bone("plate", "16,0,0,-4,0,-2,8,12,4") + "," + bone("cape", "0,0,0,-4,0,2,8,16,1") + "],\"right_arm\":["
            + bone("guard", "40,0,0,-3,-2,-2,4,12,4") + "],\"left_arm\":[" + bone("guard", "40,0,0,-1,-2,-2,4,12,4")
            + "]},\"leggings\":{\"right_leg\":[" + leg + "],\"left_leg\":[" + leg + "]}}}";
    }

    static String defs(boolean dark) {
        // The definition names the bone cape as a cape and mask as a mask, has no fronts, and puts
        // the lining at 0,32.
        return "{\"capes\":[\"cape\"],\"masks\":[\"mask\"],\"fronts\":[],\"dark\":" + dark + ",\"liningUV\":[0,32]}";
    }

    static void write(String file, String text) throws Exception {
        // file is resolved against the looks directory's parent, so "looks/banished_knight.json"
        // lands in assets/bks_armor/looks and "appearance.json" directly in assets/bks_armor.
        Files.writeString(Files.createDirectories(pack.resolve("assets/bks_armor/looks")).resolveSibling(file), text);
    }

    @BeforeEach
    void freshPack() throws Exception {
        // The pack directory is shared by every test, so the check keeps it from being added
        // twice. Index 0 puts it ahead of the other packs.
        if (!MC.m_91098_().packs.contains(pack)) MC.m_91098_().packs.add(0, pack);
        write("looks/banished_knight.json", look(FACE));
        write("appearance.json", "{\"banished_knight\":" + defs(true) + "}");
        MC.m_91391_();
    }

    @AfterAll
    static void removePack() {
        MC.m_91098_().packs.remove(pack);
        MC.m_91391_();
    }

    static HumanoidModel<?> model(LivingEntity wearer, ItemStack stack, EquipmentSlot slot) {
        return IClientItemExtensions.of(stack).getHumanoidArmorModel(wearer, stack, slot, VANILLA);
    }

    /** Per part path: 1 shown, 0 scaled to 0.0001. */
    static String shown(ModelPart p, String... paths) {
        String out = "";
        for (String path : paths) {
            ModelPart q = p;
            for (String step : path.split("/")) q = q.m_171324_(step);
            float s = q.f_233553_;
            // If the three scales differ the part reads ?, as it does for any scale other than 1
            // or 0.0001.
            out += s != q.f_233554_ || s != q.f_233555_ ? "?" : s == 1 ? "1" : s == 1e-4f ? "0" : "?";
        }
        return out;
    }

    /** Helmet fits 0-3 and the dark lining. */
    static String helmet(HumanoidModel<?> m) {
        // Five characters: fits 0 to 3 in order, then the dark lining.
        return shown(m.f_102808_, "armour_fit", "armour_fit_1", "armour_fit_2", "armour_fit_3", "dark_lining");
    }

    /** Right arm normal/slim, left arm normal/slim, cape. */
    static String chest(HumanoidModel<?> m) {
        // Five characters: the right arm's normal and slim fits, the left arm's normal and slim
        // fits, then the body cape.
        return shown(m.f_102811_, "armour_fit", "armour_fit_slim") + shown(m.f_102812_, "armour_fit", "armour_fit_slim")
            + shown(m.f_102810_, "armour_fit/chestplate_body_v0_cape_1");
    }

    @Test
    void aWearerGetsTheCachedLookInTheirChoice() {
        var player = TestGame.local(TestGame.join(TestGame.server(), "Wearer"));
        player.modelName = "slim";
        player.m_8061_(HEAD, HELM);
        player.m_8061_(CHEST, MAIL);
        // Both models are fetched with no wearer and cached. Rendering then fits them to this
        // player's preview: fit 3 with lining for the helmet, slim arms and no cape for the chest.
        HumanoidModel<?> helmet = model(null, HELM, HEAD), chest = model(null, MAIL, CHEST);
        preview("banished_knight", new Choice(true, true, 1, true));
        new PlayerRenderer(true).render(player, new PoseStack(), (x, y, z, r, g, b, a, u, v, o, l, i, j, k) -> { }, 15);
        assertEquals("00011 01010", helmet(helmet) + " " + chest(chest));
        // The next lookup returns the same chest instance, now refitted to a null wearer's
        // default: normal arms and the cape showing.
        assertSame(chest, model(null, MAIL, CHEST));
        assertEquals("10101", chest(chest), "the next wearer's own choice");
    }

    @Test
    void oneHelmetFitByStepAndTrim() throws Exception {
        // Adds a bone named cape to the head, so the helmet also has a bone listed among the
        // capes.
        write("looks/banished_knight.json", look(FACE + "," + bone("cape", "0,0,0,-4,-8,4,8,8,1")));
        MC.m_91391_();
        var player = TestGame.local(TestGame.join(TestGame.server(), "Fit"));
        String fits = "";
        for (int fit = 0; fit < 4; fit++) {
            // The four choices differ only in their last two arguments, and the expected string
            // shows they select fits 0 to 3 in turn: 0 with true, -1 with true, 1 with false, 1
            // with true.
            preview("banished_knight", new Choice(true, false, fit == 0 ? 0 : fit == 1 ? -1 : 1, fit != 2));
            HumanoidModel<?> helmet = model(player, HELM, HEAD);
            // The hood is looked up inside the chosen fit. Its name carries the piece, the fit
            // index and the bone's position in its list, here 2 after shell and mask.
            fits += helmet(helmet) + shown(helmet.f_102808_, "armour_fit" + (fit == 0 ? "" : "_" + fit) + "/helmet_head_v" + fit + "_cape_2") + " ";
        }
        assertEquals("100000 010000 001000 000100 ", fits, "the hood hidden on every fit");
    }

    @Test
    void aBadOrMissingLookFallsBackUntilReload() throws Exception {
        ItemStack chest = TestGame.stack("bks_armor:beast_champion_chestplate");
        // A cut-off look falls back to VANILLA. The fallback holds even after a valid file is
        // written, and only after MC.m_91391_ is a model built.
        write("looks/beast_champion.json", "{\"texture\":[64");
        assertSame(VANILLA, model(null, chest, CHEST));
        write("looks/beast_champion.json", look(FACE));
        assertSame(VANILLA, model(null, chest, CHEST));
        MC.m_91391_();
        assertNotSame(VANILLA, model(null, chest, CHEST));
        // The look has no boots piece, so boots fall back.
        assertSame(VANILLA, model(null, TestGame.stack("bks_armor:banished_knight_boots"), FEET));
        // An unknown set id returns the fallback as given.
        assertSame(VANILLA, ArmourModels.modelFor("no_such_set", HEAD, VANILLA));
    }

    @Test
    void storeKeepsChoicesByPlayer() {
        var ana = TestGame.join(TestGame.server(), "Ana");
        var bo = TestGame.join(ana.f_8924_, "Bo");
        var local = TestGame.local(ana);
        // Bo's choice arrives in a packet, the local player's is a preview; get keeps them apart
        // per player and gives DEFAULT for null.
        Choice sent = new Choice(true, false, -1, false, true), mine = new Choice(false, true, 0);
        CompoundTag sets = new CompoundTag();
        sets.m_128365_("blaidd", sent.tag());
        bo.getPersistentData().m_128365_(Appearance.KEY, sets);
        receive(Appearance.packet(bo));
        preview("blaidd", mine);
        assertEquals(List.of(sent, mine, Choice.DEFAULT), List.of(get(bo, "blaidd"), get(local, "blaidd"), get(null, "blaidd")));
        ana.getPersistentData().m_128365_(Appearance.KEY, sets);
        // A packet about the local player replaces that player's preview.
        receive(Appearance.packet(ana));
        assertEquals(sent, get(local, "blaidd"), "replaced");
        // With the DEFAULT choice, slim arms follows the player's model name.
        assertFalse(slimArms(local, Choice.DEFAULT));
        local.modelName = "slim";
        assertTrue(slimArms(local, Choice.DEFAULT));
        // blaidd has no entry in this pack's appearance.json, so its definition is empty with zero
        // UV.
        assertEquals(new Definition(Set.of(), Set.of(), Set.of(), false, 0, 0), definition("blaidd"));
    }

    @Test
    void reloadDropsModelsBindingsAndDefinitions() throws Exception {
        assertTrue(MC.reloadListeners.contains(ArmourModels.RELOAD));
        HumanoidModel<?> helmet = model(null, HELM, HEAD);
        write("appearance.json", "{\"banished_knight\":" + defs(false) + "}");
        // Definitions are read once per reload, so the file now saying false still reads as dark.
        assertTrue(definition("banished_knight").dark(), "read once per reload");
        MC.m_91391_();
        HumanoidModel<?> fresh = model(null, HELM, HEAD);
        assertNotSame(helmet, fresh);
        assertFalse(fresh.f_102808_.m_233562_("dark_lining"));
        // A model from before the reload no longer has a binding, so verifying it throws.
        assertThrows(IllegalStateException.class, () -> ArmourModels.verifyAppearance(helmet), "binding dropped");
    }

    /** The client self-check reviewing two looks, beta's lining as given. */
    static TestGame.Run client(boolean betaDark, int expected) throws Exception {
        // Each set's look goes to looks/<id>/<id>.json under the review directory. The definitions
        // file and the expected set count are passed in as properties.
        Path dir = pack.resolve("review");
        for (String id : List.of("alpha", "beta"))
            Files.writeString(Files.createDirectories(dir.resolve("looks/" + id)).resolve(id + ".json"), look(FACE));
        Path defs = Files.writeString(dir.resolve("defs.json"), "{\"alpha\":" + defs(true) + ",\"beta\":" + defs(betaDark) + "}");
        return TestGame.launch("client", "evvitor.clienttest=true", "evvitor.surfaceReviewRoot=" + dir.resolve("looks"),
            "evvitor.surfaceReviewDefinitions=" + defs, "evvitor.surfaceReviewExpected=" + expected);
    }

    @Test
    void clientSelfCheckPassesOrFailsTheRun() throws Exception {
        TestGame.Run run = client(true, 2);
        assertEquals(0, run.exit(), run.output());
        // The client run must pass every stage, review both sets with six pieces, and bake 585
        // models, matching the catalogue's piece count.
        for (String line : List.of("SKIN CLIENT PASS", "HELMET FIT PASS", "REVIEW PASS: 2 sets, 6 pieces", "BK ARMOR CLIENT PASS: 585 baked"))
            assertTrue(run.output().contains(line), line + "\n" + run.output());
        run = client(false, 2);
        // With beta's definition not dark, the review must fail and name beta.
        assertTrue(run.exit() != 0 && run.output().contains("beta lacks optional dark lining"), run.output());
        run = client(true, 3);
        // Asking for three sets when only two looks exist must fail with the count shown.
        assertTrue(run.exit() != 0 && run.output().contains("Expected all 3 review sets, got 2"), run.output());
    }
}
