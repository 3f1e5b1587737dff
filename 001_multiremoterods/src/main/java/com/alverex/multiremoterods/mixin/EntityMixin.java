/*
 * Blocks discard-type removal of persistent remote fishing hooks unless the hook's allow-removal
 * flag is set. Non-persistent hooks, and every other removal reason, pass through untouched.
 */
package com.alverex.multiremoterods.mixin;

import com.alverex.multiremoterods.RemoteBobberData;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityMixin {
    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void multiremoterods$keepPersistentRemoteBobbers(Entity.RemovalReason reason, CallbackInfo ci) {
        if (!((Object) this instanceof FishingHook hook)) {
            return;
        }

        RemoteBobberData data = RemoteBobberData.of(hook);
        if (!data.multiremoterods$isRemotePersistent()) {
            return;
        }

        if (data.multiremoterods$allowRemoval()) {
            return;
        }

        // Only DISCARDED is cancelled; KILLED, unloading and dimension changes still remove the
        // hook.
        if (reason == Entity.RemovalReason.DISCARDED) {
            ci.cancel();
        }
    }
}
