/*
 * When a player entity is removed, clears the player's fishing field first if it points at a
 * persistent remote bobber. Ordinary hooks stay linked, and the removal itself always proceeds.
 */
package com.alverex.multiremoterods.mixin;

import com.alverex.multiremoterods.RemoteBobberData;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerEntityMixin {
    @Shadow public FishingHook fishing;

    @Inject(method = "remove", at = @At("HEAD"))
    private void multiremoterods$detachPersistentRemoteBobberOnPlayerRemove(Entity.RemovalReason reason, CallbackInfo ci) {
        if (this.fishing == null) {
            return;
        }
        // Only the player's reference is cleared; the hook itself is not touched.
        if (RemoteBobberData.of(this.fishing).multiremoterods$isRemotePersistent()) {
            this.fishing = null;
        }
    }
}
