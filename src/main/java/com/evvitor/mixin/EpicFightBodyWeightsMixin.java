/*
 * Hooks Epic Fight's chest part transformer so ContinuousBodyWeights can change how a vanilla
 * chest cube is baked into a mesh. Each bakeCube call is bracketed by begin at its head and end at
 * its return, so the centre rewrite and the clip-weight override that run in between see state set
 * up from that cube's pose and cube. Every injection has require = 0, so a missing or changed
 * target is skipped instead of failing the load.
 */
package com.evvitor.mixin;

import com.evvitor.client.ContinuousBodyWeights;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "yesman.epicfight.api.client.model.transformer.VanillaModelTransformer$ChestPartTransformer", remap = false)
public abstract class EpicFightBodyWeightsMixin {
    @Inject(method = "bakeCube(Lcom/mojang/blaze3d/vertex/PoseStack;Lyesman/epicfight/api/client/model/MeshPartDefinition;Lnet/minecraft/client/model/geom/ModelPart$Cube;Ljava/util/List;Ljava/util/Map;Lyesman/epicfight/api/client/model/transformer/HumanoidModelTransformer$PartTransformer$IndexCounter;)V", at = @At("HEAD"), require = 0)
    private void evvitor$beginWeights(PoseStack pose, @Coerce Object definition, ModelPart.Cube cube, List<?> vertices, Map<?, ?> indices, @Coerce Object counter, CallbackInfo callback) {
        // Runs before any of bakeCube's body, so ContinuousBodyWeights holds this pose and cube
        // before the first centre or weight lookup in the bake.
        ContinuousBodyWeights.begin(pose, cube);
    }

    @Inject(method = "bakeCube(Lcom/mojang/blaze3d/vertex/PoseStack;Lyesman/epicfight/api/client/model/MeshPartDefinition;Lnet/minecraft/client/model/geom/ModelPart$Cube;Ljava/util/List;Ljava/util/Map;Lyesman/epicfight/api/client/model/transformer/HumanoidModelTransformer$PartTransformer$IndexCounter;)V", at = @At("RETURN"), require = 0)
    private void evvitor$endWeights(PoseStack pose, @Coerce Object definition, ModelPart.Cube cube, List<?> vertices, Map<?, ?> indices, @Coerce Object counter, CallbackInfo callback) {
        // Pairs with begin at each normal return of bakeCube, ending the per-cube scope that begin
        // opened.
        ContinuousBodyWeights.end();
    }

    @ModifyVariable(method = "bakeCube(Lcom/mojang/blaze3d/vertex/PoseStack;Lyesman/epicfight/api/client/model/MeshPartDefinition;Lnet/minecraft/client/model/geom/ModelPart$Cube;Ljava/util/List;Ljava/util/Map;Lyesman/epicfight/api/client/model/transformer/HumanoidModelTransformer$PartTransformer$IndexCounter;)V", at = @At("STORE"), ordinal = 0, require = 0)
    private Vec3 evvitor$connectedBody(Vec3 centre) {
        // Ordinal 0 picks the first Vec3 local stored in bakeCube, so this rewrites that value
        // with whatever centre returns for it; a change in the target's local order would change
        // which value is rewritten.
        return ContinuousBodyWeights.centre(centre);
    }

    @Inject(method = "getYClipWeight", at = @At("HEAD"), cancellable = true, require = 0)
    private static void evvitor$continuousWeights(float y, CallbackInfoReturnable<Object> callback) {
        // getYClipWeight is static, hence the static handler, and its result is taken as Object
        // because its return type belongs to Epic Fight.
        Object weight = ContinuousBodyWeights.weight(y);
        // A null from weight means no override and the original method runs; any other object
        // becomes the return value and the original body is skipped.
        if (weight != null) {
            callback.setReturnValue(weight);
        }
    }
}
