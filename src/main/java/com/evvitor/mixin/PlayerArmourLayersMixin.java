/*
 * Hides the outer skin overlay parts of a player model when SkinLayerVisibility reports the
 * matching PlayerModelPart as covered. The hook runs at the tail of setModelProperties, after the
 * renderer's own settings for the frame are applied, so it can only switch a layer off; an
 * uncovered layer keeps whatever the renderer chose.
 */
package com.evvitor.mixin;

import com.evvitor.SkinLayerVisibility;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerRenderer.class, priority = 2000)
public abstract class PlayerArmourLayersMixin {
    @Inject(method = "setModelProperties", at = @At("TAIL"))
    private void evvitor$hideCoveredModelLayers(AbstractClientPlayer player, CallbackInfo callback) {
        // The cast through Object is needed because the mixin class is not a PlayerRenderer at
        // compile time; m_7200_ yields the model being prepared.
        PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) (Object) this).m_7200_();
        // Each of the six layers is checked on its own, and f_104207_ is only ever set to false
        // here, never restored.
        if (SkinLayerVisibility.covered(player, PlayerModelPart.HAT)) {
            model.f_102809_.f_104207_ = false;
        }
        if (SkinLayerVisibility.covered(player, PlayerModelPart.JACKET)) {
            model.f_103378_.f_104207_ = false;
        }
        if (SkinLayerVisibility.covered(player, PlayerModelPart.LEFT_SLEEVE)) {
            model.f_103374_.f_104207_ = false;
        }
        if (SkinLayerVisibility.covered(player, PlayerModelPart.RIGHT_SLEEVE)) {
            model.f_103375_.f_104207_ = false;
        }
        if (SkinLayerVisibility.covered(player, PlayerModelPart.LEFT_PANTS_LEG)) {
            model.f_103376_.f_104207_ = false;
        }
        if (SkinLayerVisibility.covered(player, PlayerModelPart.RIGHT_PANTS_LEG)) {
            model.f_103377_.f_104207_ = false;
        }
    }
}
