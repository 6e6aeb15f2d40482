/*
 * Draws players, zombies and single model parts into a recording VertexConsumer to check how set
 * armour changes what is drawn. rec stores each vertex as text in out and counts in by which
 * ModelPart method emitted it; tests clear these before drawing. look adds a temporary pack whose
 * chestplate look has one plate. reload toggles that pack in and out, so its run after all tests
 * removes the pack again.
 */
package com.evvitor.client;

import static net.minecraft.world.entity.player.PlayerModelPart.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evvitor.TestGame;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.*;
import java.nio.file.*;
import java.util.*;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.*;

class RenderTest {
    static final String SET = "bks_armor:alberich_";
    static Path pack;
    static List<String> out = new ArrayList<>();
    static Map<String, Integer> by = new TreeMap<>(); // vertices per emitting ModelPart method
    static VertexConsumer rec = (x, y, z, r, g, b, a, u, v, o, l, nx, ny, nz) -> {
        // The count goes to the first ModelPart frame on the stack, with everything up to its last
        // '$' dropped, so a$b$renderFitted counts as renderFitted; get() throws if no ModelPart
        // frame is present.
        out.add(Arrays.toString(new float[] {x, y, z, r, g, b, a, u, v, o, l, nx, ny, nz}));
        by.merge(StackWalker.getInstance().walk(s -> s.filter(f -> f.getClassName().equals(ModelPart.class.getName()))
                .findFirst().get().getMethodName()).replaceAll(".*\\$", ""), 1, Integer::sum);
    };

    @BeforeAll // the chestplate's look gets a plate, so the armour layer draws it
    static void look() throws Exception {
        TestGame.stack(SET + "boots");
        pack = Files.createTempDirectory("look");
        // Single quotes are swapped for double quotes, so the written file is standard JSON.
        Files.writeString(Files.createDirectories(pack.resolve("assets/bks_armor/looks")).resolve("alberich.json"),
                "{'texture':[64,32],'pieces':{'chestplate':{'body':[{'n':'p','p':[0,0,0],'r':[0,0,0],'c':[[0,0,0,-4,0,-2,8,12,4,1]],'k':[]}]}}}".replace('\'', '"'));
        reload();
    }

    @AfterAll
    static void reload() {
        var rm = Minecraft.m_91087_().m_91098_();
        // Toggles the pack: the first call finds it absent and inserts it at index 0, and the next
        // call removes it; either way the look loader then re-reads the manager.
        if (!rm.packs.remove(pack)) rm.packs.add(0, pack);
        ArmourModels.RELOAD.m_6213_(rm);
    }

    static <E extends LivingEntity> E wear(E e, String... worn) {
        for (String id : worn) {
            // 'iron' picks a vanilla item and anything else picks the set piece; each stack goes
            // into the slot its ArmorItem names.
            ItemStack s = id.equals("iron") ? new ItemStack(Items.f_42468_) : TestGame.stack(SET + id);
            e.m_8061_(((ArmorItem) s.m_41720_()).m_40402_(), s);
        }
        return e;
    }

    static LocalPlayer player(String... worn) {
        return wear(new LocalPlayer(new Level(true), new GameProfile(UUID.randomUUID(), "p")), worn);
    }

    /** Renders the player; the parts it hides, checked against the model's layers. */
    static Set<PlayerModelPart> hidden(LocalPlayer p) {
        var r = new PlayerRenderer(false);
        r.render(p, new PoseStack(), rec, 0);
        var m = r.m_7200_();
        // Each layer part's f_104207_ flag must equal whether the player still shows that part;
        // CAPE has no layer here, so it is reported but not checked.
        var layer = Map.of(HAT, m.f_102809_, JACKET, m.f_103378_, LEFT_SLEEVE, m.f_103374_,
                RIGHT_SLEEVE, m.f_103375_, LEFT_PANTS_LEG, m.f_103376_, RIGHT_PANTS_LEG, m.f_103377_);
        var off = EnumSet.allOf(PlayerModelPart.class);
        off.removeIf(p::isModelPartShown);
        layer.forEach((part, l) -> assertEquals(!off.contains(part), l.f_104207_, part.name()));
        return off;
    }

    @Test
    void setHelmetHidesTheHat() {
        assertEquals(EnumSet.of(HAT), hidden(player("helmet")));
    }

    @Test
    void wornSetPiecesHideOnlyWhatTheyCover() {
        assertEquals(EnumSet.of(JACKET, LEFT_SLEEVE, RIGHT_SLEEVE), hidden(player("chestplate")));
        assertEquals(EnumSet.of(LEFT_PANTS_LEG, RIGHT_PANTS_LEG), hidden(player("leggings")));
        assertEquals(hidden(player("leggings")), hidden(player("boots")));
        assertEquals(Set.of(), hidden(player("iron")));
        LocalPlayer p = player();
        // A set helmet put through m_6836_ at index 9, rather than worn, hides nothing.
        p.m_150109_().m_6836_(9, TestGame.stack(SET + "helmet"));
        assertEquals(Set.of(), hidden(p));
        p = player("helmet");
        p.shownParts.remove(JACKET);
        assertEquals(EnumSet.of(HAT, JACKET), hidden(p));
    }

    @Test
    void fittedPartRendersItsEditedPolygons() {
        List<String> fitted = null;
        for (int run = 0; run < 2; run++) { // fitted, then as the host draws it
            ModelPart arm = new PlayerRenderer(false).m_7200_().f_102811_;
            if (run == 0) ((FittedModelPart) (Object) arm).evvitor$useFittedPolygons();
            arm.f_233553_ = 2; // uneven scale: normals no longer follow positions
            arm.m_171309_(new PoseStack(), (pose, path, i, cube) -> {
                // Each cube keeps only its first 3 polygons, and one corner of the first is moved,
                // so both paths must draw this edited data: 3 × 4 = 12 vertices.
                cube.f_104341_ = Arrays.copyOf(cube.f_104341_, 3);
                cube.f_104341_[0].f_104359_[0].f_104371_.set(16, 32, 48);
            });
            by.clear();
            out.clear();
            arm.m_104306_(new PoseStack(), rec, 15, 7, .1F, .2F, .3F, .4F);
            assertEquals(Map.of(run == 0 ? "renderFitted" : "compile", 12), by);
            if (run == 0) fitted = List.copyOf(out);
        }
        // out holds run 1's vertices, and the fitted copy must match them value for value, normals
        // included.
        assertEquals(out, fitted);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static int drawn(LivingEntity e, boolean shadow) {
        var base = new PlayerRenderer(false).m_7200_();
        Runnable draw = () -> new HumanoidArmorLayer(base, base).render(new PoseStack(), rec, 0, e);
        out.clear();
        if (shadow) IrisApi.getInstance().renderShadowPass(draw); else draw.run();
        return out.size();
    }

    @Test
    void mobDropsSetArmourInTheShadowPass() {
        Zombie z = wear(new Zombie(new Level(true)), "chestplate");
        assertTrue(drawn(z, false) > 0);
        assertEquals(0, drawn(z, true));
    }

    @Test
    void othersKeepArmourAndNoIrisMeansNoShadowPass() throws Exception {
        LocalPlayer p = player("chestplate");
        Zombie z = wear(new Zombie(new Level(true)), "iron");
        assertEquals(drawn(p, false), drawn(p, true));
        assertEquals(drawn(z, false), drawn(z, true));
        // A nonzero count keeps the zombie equality above from passing as 0 = 0.
        assertTrue(drawn(z, true) > 0);

        String name = ShaderPassBridge.class.getName(); // a fresh copy, where Iris is absent
        byte[] b = RenderTest.class.getResourceAsStream("ShaderPassBridge.class").readAllBytes();
        // The bridge is defined anew from its own class bytes instead of coming from the parent
        // loader, and Iris and coderbot packages throw ClassNotFoundException, so this copy runs
        // as if Iris were absent.
        var bridge = Class.forName(name, true, new ClassLoader(RenderTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String n, boolean r) throws ClassNotFoundException {
                if (n.matches("net\\.(irisshaders|coderbot)\\..*")) throw new ClassNotFoundException(n);
                return n.equals(name) ? defineClass(n, b, 0, b.length) : super.loadClass(n, r);
            }
        }).getMethod("isShadowPass");
        // Starts true, so the assertion also fails if the call never ran inside the shadow pass.
        boolean[] seen = {true};
        IrisApi.getInstance().renderShadowPass(() -> {
            try { seen[0] = (boolean) bridge.invoke(null); } catch (Exception e) { throw new AssertionError(e); }
        });
        assertFalse(seen[0]); // though the stand-in Iris is drawing a shadow pass
    }
}
