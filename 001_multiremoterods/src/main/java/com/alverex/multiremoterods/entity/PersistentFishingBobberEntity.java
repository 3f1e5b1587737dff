/*
 * A fishing hook subtype that carries owner and rod ids and keeps its owner bound to the online
 * server player with that owner id. cast builds one by letting a vanilla hook compute the thrown
 * position, rotation and velocity, then copying them. Before each server tick and before its spawn
 * packet is built, the owner is looked up again. On the client the hook rebuilds itself from the
 * spawn packet even when the owner is not loaded.
 */
package com.alverex.multiremoterods.entity;

import com.alverex.multiremoterods.ModEntities;
import com.alverex.multiremoterods.RemoteBobberData;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public final class PersistentFishingBobberEntity extends FishingHook {
    public PersistentFishingBobberEntity(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public static PersistentFishingBobberEntity cast(Player player, Level level, UUID ownerUuid, UUID rodUuid) {
        // The seed is never added to the level; it only supplies start position, rotation and
        // motion, with luck and lure of 0.
        FishingHook seed = new FishingHook(player, level, 0, 0);
        PersistentFishingBobberEntity hook = new PersistentFishingBobberEntity(ModEntities.PERSISTENT_BOBBER, level);
        hook.setOwner(player);
        hook.snapTo(seed.getX(), seed.getY(), seed.getZ(), seed.getYRot(), seed.getXRot());
        hook.setDeltaMovement(seed.getDeltaMovement());
        RemoteBobberData.of(hook).multiremoterods$setRemoteData(ownerUuid, rodUuid);
        return hook;
    }

    /**
     * Does nothing on the client, when no owner id is stored, or when that player is offline;
     * otherwise sets that player as owner if it is not already the owner.
     */
    private void multiremoterods$rebindServerOwner() {
        UUID ownerUuid = RemoteBobberData.of(this).multiremoterods$getOwnerUuid().orElse(null);
        if (ownerUuid == null || !(this.level() instanceof ServerLevel level)) {
            return;
        }

        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerUuid);
        if (owner != null && this.getOwner() != owner) {
            this.setOwner(owner);
        }
    }

    @Override
    public void tick() {
        if (!this.level().isClientSide()) {
            this.multiremoterods$rebindServerOwner();
        }
        super.tick();
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
        // The rebind runs first so the packet built by the superclass reflects the current owner.
        this.multiremoterods$rebindServerOwner();
        return super.getAddEntityPacket(entity);
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        // A missing or non-player owner does not stop the hook from being placed; it is only left
        // without an owner.
        this.setId(packet.getId());
        this.setUUID(packet.getUUID());
        this.snapTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
        this.setDeltaMovement(packet.getMovement());
        this.setYHeadRot(packet.getYHeadRot());
        // The packet's data field is read as the owner's entity id; zero or below is treated as no
        // owner.
        int ownerId = packet.getData();
        if (ownerId > 0) {
            Entity owner = this.level().getEntity(ownerId);
            if (owner instanceof Player) {
                this.setOwner(owner);
            }
        }
    }
}
