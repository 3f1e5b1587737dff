/*
 * Replaces fishing rod use with a per-rod remote bobber flow keyed by the player's UUID and a rod
 * UUID stored on the stack. RemoteRodState tracks each bobber under those two ids. Use reels the
 * bobber in when it is loaded and its area is ticking, queues a pending retrieve when it is
 * tracked but not ready, and otherwise casts and registers a new persistent hook. Vanilla use
 * never runs, since every path sets a return value.
 */
package com.alverex.multiremoterods.mixin;

import com.alverex.multiremoterods.RemoteBobberData;
import com.alverex.multiremoterods.RemoteRodNbt;
import com.alverex.multiremoterods.RemoteRodState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FishingRodItem.class)
public abstract class FishingRodItemMixin {
    /**
     * Replaces vanilla use on both sides. The client always reports SUCCESS. The server retrieves
     * this rod's live bobber, queues a retrieve for an unloaded one or one whose area is not
     * ticking yet, or casts a new one.
     */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void multiremoterods$use(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) {
            cir.setReturnValue(InteractionResult.SUCCESS);
            return;
        }
        // A server-side level or player of another class gets PASS, which also skips vanilla use.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            cir.setReturnValue(InteractionResult.PASS);
            return;
        }
        // The rod id is read from the stack, or created on it at first use, so each rod stack has
        // its own key.
        UUID rodUuid = RemoteRodNbt.getOrCreateRodUuid(stack);
        UUID ownerUuid = serverPlayer.getUUID();
        RemoteRodState state = RemoteRodState.get(serverLevel);
        Optional<FishingHook> existing = state.findBobber(serverLevel, ownerUuid, rodUuid);

        if (existing.isPresent() && existing.get().isAlive()) {
            FishingHook bobber = existing.get();
            if (bobber.level() instanceof ServerLevel bobberLevel) {
                // Warming is requested first, then the area is checked for ticking.
                state.warmRemoteBobberArea(bobberLevel, bobber.chunkPosition().x(), bobber.chunkPosition().z());
                // The bobber's area is not kept ticking yet, so defer the retrieve until it is.
                if (!state.isTemporaryTickingAreaActive(bobberLevel, bobber.chunkPosition().x(), bobber.chunkPosition().z())) {
                    state.requestPendingRetrieve(ownerUuid, rodUuid, hand);
                    cir.setReturnValue(InteractionResult.SUCCESS);
                    return;
                }
            }
            // Setting this player as owner before retrieve makes the retrieve act for them. The
            // allow-removal flag lets the hook's discard pass the Entity remove guard.
            bobber.setOwner(serverPlayer);
            RemoteBobberData.of(bobber).multiremoterods$setAllowRemoval(true);
            // The returned value is applied as durability damage that never breaks the rod.
            int damage = ((FishingBobberEntityAccessor) bobber).multiremoterods$invokeRetrieve(stack);
            stack.hurtWithoutBreaking(damage, serverPlayer);
            // Dropping the entry after the retrieve makes the next use cast a new bobber.
            state.remove(ownerUuid, rodUuid);
            player.awardStat(Stats.ITEM_USED.get((FishingRodItem) (Object) this));
            // The pitch is 0.4 divided by a random value in [0.8, 1.2), so it falls between about
            // 0.33 and 0.5.
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.NEUTRAL, 1.0F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
            cir.setReturnValue(InteractionResult.SUCCESS);
            return;
        }

        // The bobber is tracked but not loaded: queue the retrieve.
        if (state.getEntry(ownerUuid, rodUuid).isPresent()) {
            state.requestPendingRetrieve(ownerUuid, rodUuid, hand);
            cir.setReturnValue(InteractionResult.SUCCESS);
            return;
        }

        // For example, a time reduction of 1.5 gives a lureSpeed of 30.
        int lureSpeed = (int) (EnchantmentHelper.getFishingTimeReduction(serverLevel, stack, serverPlayer) * 20.0F);
        int luck = EnchantmentHelper.getFishingLuckBonus(serverLevel, stack, serverPlayer);
        // A plain vanilla hook is cast here, not the PersistentFishingBobberEntity subtype.
        FishingHook hook = new FishingHook(serverPlayer, level, luck, lureSpeed);
        RemoteBobberData.of(hook).multiremoterods$setRemoteData(ownerUuid, rodUuid);
        level.addFreshEntity(hook);
        // The hook is registered only after it has been spawned, keyed by owner and rod.
        state.put(ownerUuid, rodUuid, hook, serverLevel);

        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FISHING_BOBBER_THROW, SoundSource.NEUTRAL, 0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
        player.awardStat(Stats.ITEM_USED.get((FishingRodItem) (Object) this));
        cir.setReturnValue(InteractionResult.SUCCESS);
    }
}
