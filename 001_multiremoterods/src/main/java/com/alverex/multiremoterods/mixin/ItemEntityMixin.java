/*
 * Detects a dropped fishing rod item entity being destroyed and runs RodLifecycleCleanup for its
 * rod id. Around both the tick and server damage, the rod id is captured at the head, so it
 * reflects the stack as it was before the body ran. At the tail or return, cleanup runs with a
 * reason tag if the entity was removed as killed or discarded. Each captured field is cleared
 * after use, so a stale id cannot trigger a later cleanup.
 */
package com.alverex.multiremoterods.mixin;

import com.alverex.multiremoterods.RemoteRodNbt;
import com.alverex.multiremoterods.RodLifecycleCleanup;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public abstract class ItemEntityMixin {
    /**
     * Set at tick head and cleared at tick tail; null means there is nothing to clean.
     */
    @Unique private UUID multiremoterods$tickRodUuid;
    /**
     * Set at damage head and cleared at damage return; null means there is nothing to clean.
     */
    @Unique private UUID multiremoterods$damageRodUuid;

    @Inject(method = "tick", at = @At("HEAD"))
    private void multiremoterods$captureRodBeforeItemTick(CallbackInfo ci) {
        ItemEntity item = (ItemEntity) (Object) this;
        // Client copies never capture an id, so the tail does nothing for them.
        if (!(item.level() instanceof ServerLevel)) {
            this.multiremoterods$tickRodUuid = null;
            return;
        }
        this.multiremoterods$tickRodUuid = multiremoterods$getRemoteRodUuid(item.getItem());
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void multiremoterods$cleanupRodAfterItemTick(CallbackInfo ci) {
        ItemEntity item = (ItemEntity) (Object) this;
        UUID rodUuid = this.multiremoterods$tickRodUuid;
        this.multiremoterods$tickRodUuid = null;
        // An item that is still present was not destroyed this tick.
        if (rodUuid == null || !item.isRemoved()) {
            return;
        }

        Entity.RemovalReason reason = item.getRemovalReason();
        // Only KILLED and DISCARDED count as destruction; every other removal reason is ignored.
        if (reason != Entity.RemovalReason.KILLED && reason != Entity.RemovalReason.DISCARDED) {
            return;
        }

        if (item.level() instanceof ServerLevel serverLevel) {
            // The tag reads, for example, item-tick/DISCARDED.
            RodLifecycleCleanup.cleanupDestroyedRod(serverLevel, rodUuid, "item-tick/" + reason);
        }
    }

    @Inject(method = "hurtServer", at = @At("HEAD"))
    private void multiremoterods$captureRodBeforeDamage(
            ServerLevel level,
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Boolean> cir) {
        // No client check is needed here, since hurtServer is given a ServerLevel.
        this.multiremoterods$damageRodUuid = multiremoterods$getRemoteRodUuid(
            ((ItemEntity) (Object) this).getItem()
        );
    }

    /**
     * RETURN injects at every return path, whether or not damage was applied.
     */
    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void multiremoterods$cleanupRodAfterDamage(
            ServerLevel level,
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Boolean> cir) {
        ItemEntity item = (ItemEntity) (Object) this;
        UUID rodUuid = this.multiremoterods$damageRodUuid;
        this.multiremoterods$damageRodUuid = null;
        if (rodUuid == null || !item.isRemoved()) {
            return;
        }

        Entity.RemovalReason reason = item.getRemovalReason();
        if (reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED) {
            RodLifecycleCleanup.cleanupDestroyedRod(level, rodUuid, "item-damage/" + reason);
        }
    }

    @Unique
    private static UUID multiremoterods$getRemoteRodUuid(ItemStack stack) {
        // Only a fishing rod with a stored rod id yields a UUID; any other stack, or null, yields
        // null.
        if (stack == null || !(stack.getItem() instanceof FishingRodItem)) {
            return null;
        }
        return RemoteRodNbt.getRodUuid(stack).orElse(null);
    }
}
