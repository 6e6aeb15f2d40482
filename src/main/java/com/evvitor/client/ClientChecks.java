/*
 * Runs a one-time client self-test when the system property evvitor.clienttest is true. The test
 * waits until a screen is open and m_91265_ returns null. It checks that the skin-hiding injection
 * is present, then runs the helmet fit checks. It bakes every catalogue set from its looks JSON
 * and checks the result against the registered pieces and the atlas texture, with optional Epic
 * Fight and surface review passes. Whether the checks pass or fail, m_91395_ is always called at
 * the end.
 */
package com.evvitor.client;

import com.evvitor.EvviTor;
import com.evvitor.Catalogue;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = EvviTor.MODID, value = Dist.CLIENT)
public final class ClientChecks {
    /**
     * Keeps the test to a single run per session.
     */
    private static boolean done;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Off unless the system property evvitor.clienttest is true.
        if (done || !Boolean.getBoolean("evvitor.clienttest")) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Waits for a real screen with nothing reported by m_91265_, so resources are ready before
        // any reads.
        if (mc.f_91080_ == null || mc.m_91265_() != null) {
            return;
        }
        // Set before the checks, so a failure is not retried on the next tick.
        done = true;
        try {
            // Detects the injection by looking for a declared method on Player whose name contains
            // the marker string.
            boolean applied = Arrays.stream(Player.class.getDeclaredMethods())
                    .anyMatch(method -> method.getName().contains("evvitor$hideCoveredSkin"));
            if (!applied) {
                throw new IllegalStateException("Covered skin mixin was not applied");
            }
            EvviTor.LOGGER.info("BK ARMOR SKIN CLIENT PASS: Player visibility injection applied");
            HelmetFitChecks.run();
            EvviTor.LOGGER.info("BK ARMOR WHOLE PIXEL HELMET FIT PASS");
            int baked = 0;
            // Converts a plain vanilla humanoid model as a control case, only when both mesh
            // export and the Epic Fight test are on.
            if (System.getProperty("evvitor.meshExportRoot") != null
                    && Boolean.getBoolean("evvitor.eftest")) {
                HumanoidModel<LivingEntity> foreign =
                        new HumanoidModel<>(
                                HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F)
                                        .m_171576_().m_171583_(64, 32));
                ClientSurfaceChecks.epicFight("foreign-vanilla",
                        Map.of("chestplate", foreign));
            }
            for (Catalogue.Set set : Catalogue.SETS) {
                ResourceLocation rl =
                        new ResourceLocation(EvviTor.MODID, "looks/" + set.id() + ".json");
                try (var reader = mc.m_91098_().m_215597_(rl)) {
                    var source = JsonParser.parseReader(reader).getAsJsonObject();
                    var models = ArmourModels.bake(
                            source, AppearanceClient.definition(set.id()));
                    if (System.getProperty("evvitor.meshExportRoot") != null
                            && set.id().equals("lionel")) {
                        var baseline = ArmourModels.bake(
                                source, AppearanceClient.definition(set.id()),
                                false);
                        baseline.values().forEach(ArmourModels::verifyAppearance);
                        ClientSurfaceChecks.epicFight(set.id() + "-baseline", baseline);
                    }
                    // The set of baked keys must equal the catalogue's piece list exactly, so a
                    // missing or extra piece fails.
                    if (!models.keySet().equals(new HashSet<>(set.pieces()))) {
                        throw new IllegalStateException(set.id()
                                + " baked pieces differ from its registered pieces");
                    }
                    baked += models.size();
                    models.values().forEach(ArmourModels::verifyAppearance);
                    ClientSurfaceChecks.epicFight(set.id(), models);
                }
                // Each set also needs its armour atlas at textures/models/armor/<id>.png.
                if (mc.m_91098_().m_213713_(new ResourceLocation(EvviTor.MODID,
                        "textures/models/armor/" + set.id() + ".png")).isEmpty()) {
                    throw new IllegalStateException("Missing atlas " + set.id());
                }
            }
            ClientSurfaceChecks.reviews();
            if (Boolean.getBoolean("evvitor.eftest")) {
                EvviTor.LOGGER.info(
                        "BK ARMOR EPIC FIGHT PASS: all {} pieces converted into skinned meshes", baked);
            }
            EvviTor.LOGGER.info("BK ARMOR CLIENT PASS: {} baked pieces, {} armour atlases", baked,
                    Catalogue.SETS.size());
        } catch (Exception exception) {
            EvviTor.LOGGER.error("BK ARMOR CLIENT FAILED", exception);
            // Any failure is logged and rethrown, so a broken build does not pass silently.
            throw new IllegalStateException(exception);
        } finally {
            mc.m_91395_();
        }
    }
}
