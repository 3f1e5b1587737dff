/*
 * Forces the vanilla fishing bobber entity type to report itself as serializable, so hooks of that
 * type can be saved. Every other entity type keeps its own answer.
 */
package com.alverex.multiremoterods.mixin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityType.class)
public abstract class EntityTypeMixin {
    @Inject(method = "canSerialize", at = @At("HEAD"), cancellable = true)
    private void multiremoterods$makeFishingBobbersSaveable(CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this == EntityTypes.FISHING_BOBBER) {
            cir.setReturnValue(true);
        }
    }
}
