/*
 * Adds remote-bobber state to every fishing hook: owner and rod ids, a persistent flag and an
 * allow-removal flag, all exposed through RemoteBobberData. For persistent hooks, the ids, flag,
 * luck and lure speed are saved under one child key and restored on load. On the server, the tick
 * head rebinds a live owner or skips the tick, and the tick tail records the hook in
 * RemoteRodState. The vanilla stop-fishing check is forced to false for persistent hooks. On the
 * client, a spawn packet whose owner is not a loaded player still places the hook.
 */
package com.alverex.multiremoterods.mixin;

import com.alverex.multiremoterods.RemoteBobberData;
import com.alverex.multiremoterods.RemoteRodState;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FishingHook.class)
public abstract class FishingBobberEntityMixin implements RemoteBobberData {
    /**
     * Shadowed as mutable so a load can overwrite the final values set by the constructor.
     */
    @Shadow @Final @Mutable private int luck;
    @Shadow @Final @Mutable private int lureSpeed;

    /**
     * Child key in the save data that holds all of this mixin's values.
     */
    @Unique private static final String MULTIREMOTERODS_DATA_KEY = "multiremoterods";
    @Unique private UUID multiremoterods$ownerUuid;
    @Unique private UUID multiremoterods$rodUuid;
    @Unique private boolean multiremoterods$persistentRemote;
    @Unique private boolean multiremoterods$allowRemoval;

    @Override
    public void multiremoterods$setRemoteData(UUID ownerUuid, UUID rodUuid) {
        this.multiremoterods$ownerUuid = ownerUuid;
        this.multiremoterods$rodUuid = rodUuid;
        this.multiremoterods$persistentRemote = true;
    }

    @Override
    public Optional<UUID> multiremoterods$getOwnerUuid() {
        return Optional.ofNullable(this.multiremoterods$ownerUuid);
    }

    @Override
    public Optional<UUID> multiremoterods$getRodUuid() {
        return Optional.ofNullable(this.multiremoterods$rodUuid);
    }

    @Override
    public boolean multiremoterods$isRemotePersistent() {
        return this.multiremoterods$persistentRemote;
    }

    @Override
    public void multiremoterods$setAllowRemoval(boolean allow) {
        this.multiremoterods$allowRemoval = allow;
    }

    @Override
    public boolean multiremoterods$allowRemoval() {
        return this.multiremoterods$allowRemoval;
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void multiremoterods$write(ValueOutput output, CallbackInfo ci) {
        // Non-persistent hooks write no child, so on load read finds nothing and leaves every
        // field at its default.
        if (!this.multiremoterods$persistentRemote) {
            return;
        }
        ValueOutput data = output.child(MULTIREMOTERODS_DATA_KEY);
        // Null ids go through storeNullable; on read, an absent id comes back as null through
        // orElse.
        data.storeNullable("owner", UUIDUtil.AUTHLIB_CODEC, this.multiremoterods$ownerUuid);
        data.storeNullable("rod", UUIDUtil.AUTHLIB_CODEC, this.multiremoterods$rodUuid);
        data.putBoolean("persistent", true);
        // lureSpeed is stored under lure_ticks; FishingRodItemMixin computes it as the enchantment
        // time reduction times 20.
        data.putInt("luck", this.luck);
        data.putInt("lure_ticks", this.lureSpeed);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void multiremoterods$read(ValueInput input, CallbackInfo ci) {
        Optional<ValueInput> dataOpt = input.child(MULTIREMOTERODS_DATA_KEY);
        if (dataOpt.isEmpty()) {
            return;
        }

        ValueInput data = dataOpt.get();
        this.multiremoterods$ownerUuid = data.read("owner", UUIDUtil.AUTHLIB_CODEC).orElse(null);
        this.multiremoterods$rodUuid = data.read("rod", UUIDUtil.AUTHLIB_CODEC).orElse(null);
        this.multiremoterods$persistentRemote = data.getBooleanOr("persistent", false);
        // Luck and lure are restored only for persistent hooks, each defaulting to 0 when missing.
        if (this.multiremoterods$persistentRemote) {
            this.luck = data.getIntOr("luck", 0);
            this.lureSpeed = data.getIntOr("lure_ticks", 0);
        }
    }

    /**
     * Before the vanilla tick, a persistent hook with a rod id must have a live player owner.
     * Owners are tried in this order: the current owner, the saved owner UUID, then, when no owner
     * UUID is saved, the sole online player.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void multiremoterods$rebindRuntimeOwnerBeforeTick(CallbackInfo ci) {
        // A persistent hook without a rod id is never rebound and ticks normally.
        if (!this.multiremoterods$persistentRemote || this.multiremoterods$rodUuid == null) {
            return;
        }
        if (!((Object) this instanceof FishingHook hook) || !(hook.level() instanceof ServerLevel level)) {
            return;
        }

        // A live current owner is kept as is, even if it differs from the saved UUID.
        if (hook.getOwner() instanceof Player owner && owner.isAlive() && !owner.isRemoved()) {
            return;
        }

        // A saved UUID whose player is offline gives null here, and the sole-player fallback below
        // is then not tried.
        ServerPlayer savedOwner = this.multiremoterods$ownerUuid == null
            ? null
            : level.getServer().getPlayerList().getPlayer(this.multiremoterods$ownerUuid);
        if (this.multiremoterods$ownerUuid == null) {
            // Without a saved owner, fall back to the only online player, if there is exactly one.
            List<ServerPlayer> players = level.getServer().getPlayerList().getPlayers();
            if (players.size() == 1) {
                ServerPlayer onlyPlayer = players.getFirst();
                if (onlyPlayer.isAlive() && !onlyPlayer.isRemoved()) {
                    savedOwner = onlyPlayer;
                }
            }
        }

        if (savedOwner == null || !savedOwner.isAlive() || savedOwner.isRemoved()) {
            // No live owner to rebind to: skip the vanilla tick.
            ci.cancel();
            return;
        }

        // Adopting the fallback player fills in the missing stored owner, so later saves and state
        // entries are keyed to that player.
        this.multiremoterods$ownerUuid = savedOwner.getUUID();
        hook.setOwner(savedOwner);
        // The state entry is refreshed here before the vanilla tick, and again at its tail by the
        // method below.
        RemoteRodState.get(level).update(savedOwner.getUUID(), this.multiremoterods$rodUuid, hook, level);
    }

    /**
     * Runs after the vanilla tick, so the recorded position is where the hook ended up this tick.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void multiremoterods$saveCurrentPhysicalPosition(CallbackInfo ci) {
        if (!this.multiremoterods$persistentRemote) {
            return;
        }
        // Both ids form the state key; a hook lacking either still ticks but is not recorded.
        if (this.multiremoterods$ownerUuid == null || this.multiremoterods$rodUuid == null) {
            return;
        }
        if ((Object) this instanceof FishingHook hook && hook.level() instanceof ServerLevel level) {
            RemoteRodState.get(level).update(this.multiremoterods$ownerUuid, this.multiremoterods$rodUuid, hook, level);
        }
    }

    @Inject(method = "shouldStopFishing", at = @At("HEAD"), cancellable = true)
    private void multiremoterods$doNotInvalidatePersistentRemote(Player player, CallbackInfoReturnable<Boolean> cir) {
        // Returning false for every persistent hook, whoever the player is, keeps the vanilla
        // check from ending its fishing.
        if (this.multiremoterods$persistentRemote) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "recreateFromPacket", at = @At("HEAD"), cancellable = true)
    private void multiremoterods$acceptOwnerLateSpawn(ClientboundAddEntityPacket packet, CallbackInfo ci) {
        if (!((Object) this instanceof FishingHook hook)) {
            return;
        }

        Entity owner = null;
        int ownerId = packet.getData();
        if (ownerId > 0) {
            owner = hook.level().getEntity(ownerId);
        }

        // With a loaded player owner, the vanilla method runs unchanged.
        if (owner instanceof Player) {
            return;
        }

        // Otherwise the hook is placed from the packet without an owner, and the vanilla body is
        // cancelled.
        hook.setId(packet.getId());
        hook.setUUID(packet.getUUID());
        hook.snapTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
        hook.setDeltaMovement(packet.getMovement());
        hook.setYHeadRot(packet.getYHeadRot());
        ci.cancel();
    }
}
