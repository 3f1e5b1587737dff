package com.alverex.multiremoterods.mixin;

import com.alverex.multiremoterods.RemoteBobberData;
import com.alverex.multiremoterods.RemoteRodNbt;
import com.alverex.multiremoterods.RemoteRodState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1536;
import net.minecraft.class_1657;
import net.minecraft.class_1787;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1787.class)
public abstract class FishingRodItemMixin {
	/**
	 * Every path sets a return value, so the original use body never runs.
	 */
	@Inject(method = "method_7836", at = @At("HEAD"), cancellable = true)
	private void multiremoterods$use(class_1937 world, class_1657 user, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
		class_1799 stack = user.method_5998(hand);
		if (world.method_8608()) {
			cir.setReturnValue(class_1269.field_5812);
			return;
		}
		if (!(world instanceof class_3218 serverWorld) || !(user instanceof class_3222 serverPlayer)) {
			cir.setReturnValue(class_1269.field_5811);
			return;
		}

		// Creates an id on the rod's first use; owner and rod ids together key each remote bobber.
		UUID rodUuid = RemoteRodNbt.getOrCreateRodUuid(stack);
		UUID ownerUuid = serverPlayer.method_5667();
		RemoteRodState state = RemoteRodState.get(serverWorld);
		Optional<class_1536> existing = state.findBobber(serverWorld, ownerUuid, rodUuid);

		// A dead bobber falls through to the recorded-entry check below.
		if (existing.isPresent() && existing.get().method_5805()) {
			class_1536 bobber = existing.get();
			// The bobber's chunk is not kept ticking yet, so defer the retrieve until it is
			if (bobber.method_73183() instanceof class_3218 bobberWorld
				&& !state.isTemporaryTickingAreaActive(bobberWorld, bobber.method_31476().field_9181, bobber.method_31476().field_9180)) {
				state.requestPendingRetrieve(ownerUuid, rodUuid, hand);
				cir.setReturnValue(class_1269.field_5812);
				return;
			}

			bobber.method_7432(serverPlayer);
			// Must be set before the invoked use, which performs the retrieve.
			RemoteBobberData.of(bobber).multiremoterods$setAllowRemoval(true);
			int damage = ((FishingBobberEntityAccessor) bobber).multiremoterods$invokeUse(stack);
			stack.method_61653(damage, serverPlayer);
			// Dropped only after retrieving, so a later use casts anew instead of deferring.
			state.remove(ownerUuid, rodUuid);
			user.method_7259(class_3468.field_15372.method_14956((class_1787) (Object) this));
			// Pitch example: a random value of 0.5 gives 0.4 / 1.0 = 0.4.
			world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_15093, class_3419.field_15254, 1.0F, 0.4F / (world.method_8409().method_43057() * 0.4F + 0.8F));
			cir.setReturnValue(class_1269.field_5812);
			return;
		}

		// A bobber is recorded for this rod but could not be found loaded; retrieve it later
		if (state.getEntry(ownerUuid, rodUuid).isPresent()) {
			state.requestPendingRetrieve(ownerUuid, rodUuid, hand);
			cir.setReturnValue(class_1269.field_5812);
			return;
		}

		class_1536 bobber = new class_1536(serverPlayer, world, 0, 0);
		// Tagged before spawning so the entity carries its owner and rod ids from the start.
		RemoteBobberData.of(bobber).multiremoterods$setRemoteData(ownerUuid, rodUuid);
		world.method_8649(bobber);
		state.put(ownerUuid, rodUuid, bobber, serverWorld);
		world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), class_3417.field_14596, class_3419.field_15254, 0.5F, 0.4F / (world.method_8409().method_43057() * 0.4F + 0.8F));
		user.method_7259(class_3468.field_15372.method_14956((class_1787) (Object) this));
		cir.setReturnValue(class_1269.field_5812);
	}
}
