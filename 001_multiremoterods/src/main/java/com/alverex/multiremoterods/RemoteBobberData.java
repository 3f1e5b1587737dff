/*
 * Declares the remote-rod accessors a fishing hook exposes: owner and rod UUIDs, the persistent
 * flag and a removal permission.
 */
package com.alverex.multiremoterods;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.projectile.FishingHook;

/**
 * Remote-rod data carried by every FishingHook; the hook itself implements this interface.
 */
public interface RemoteBobberData {
    void multiremoterods$setRemoteData(UUID ownerUuid, UUID rodUuid);
    Optional<UUID> multiremoterods$getOwnerUuid();
    Optional<UUID> multiremoterods$getRodUuid();
    boolean multiremoterods$isRemotePersistent();
    void multiremoterods$setAllowRemoval(boolean allow);
    boolean multiremoterods$allowRemoval();

    /**
     * A plain cast: it throws ClassCastException if the hook does not implement this interface.
     */
    static RemoteBobberData of(FishingHook bobber) {
        return (RemoteBobberData) bobber;
    }
}
