/*
 * Makes Player.isModelPartShown report false for any part SkinLayerVisibility calls covered, so
 * callers asking the player which skin layers to show see them hidden.
 */
package com.evvitor.mixin;

import com.evvitor.SkinLayerVisibility;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerSkinLayersMixin {
    @Inject(method = "isModelPartShown", at = @At("HEAD"), cancellable = true)
    private void evvitor$hideCoveredSkin(PlayerModelPart part, CallbackInfoReturnable<Boolean> callback) {
        // Uncovered parts fall through to the original method, keeping the player's own setting.
        if (SkinLayerVisibility.covered((Player) (Object) this, part)) {
            callback.setReturnValue(false);
        }
    }
}
