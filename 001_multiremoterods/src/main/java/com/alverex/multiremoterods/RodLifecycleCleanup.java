/*
 * Deletes every trace of a rod's remote bobber once the rod is gone. That covers the bobber
 * recorded in RemoteRodState, any live hook in any level still carrying that rod UUID, and the
 * index entry itself. The saved bobber's 3x3 area is warmed first so the bobber can be found by
 * UUID, and each discard goes through removeBobber.
 */
package com.alverex.multiremoterods;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;

/**
 * Removes remote-bobber bindings and entities when a rod is destroyed or despawns.
 */
public final class RodLifecycleCleanup {
    private RodLifecycleCleanup() {
    }

    public static void cleanupDestroyedRod(ServerLevel serverLevel, UUID rodUuid, String reason) {
        // A null level or rod UUID makes the call a no-op.
        if (serverLevel == null || rodUuid == null) {
            return;
        }

        RemoteRodState state = RemoteRodState.get(serverLevel);
        Optional<RemoteRodState.Entry> entry = state.getEntry(null, rodUuid);

        if (entry.isPresent()) {
            RemoteRodState.Entry record = entry.get();
            ServerLevel bobberLevel = state.getWorldForEntry(serverLevel, record);
            if (bobberLevel != null) {
                int chunkX = (int) Math.floor(record.x) >> 4;
                int chunkZ = (int) Math.floor(record.z) >> 4;
                // Tickets and loads the chunks around the saved position so the recorded bobber
                // can be found by its UUID.
                state.warmRemoteBobberArea(bobberLevel, chunkX, chunkZ);

                Entity saved = bobberLevel.getEntity(record.bobberUuid);
                if (saved instanceof FishingHook hook && !hook.isRemoved()) {
                    removeBobber(hook);
                }
            }
        }

        // Matching hooks are collected first and discarded afterwards, so no entity is removed
        // while a level's entity list is being walked.
        List<FishingHook> orphans = new ArrayList<>();
        for (ServerLevel level : serverLevel.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof FishingHook hook && !hook.isRemoved()) {
                    if (RemoteBobberData.of(hook).multiremoterods$getRodUuid().filter(rodUuid::equals).isPresent()) {
                        orphans.add(hook);
                    }
                }
            }
        }

        for (FishingHook hook : orphans) {
            removeBobber(hook);
        }

        // The entry is dropped even when no bobber was found.
        state.remove(null, rodUuid);

        // Logs only if there was an entry or at least one matching hook.
        if (entry.isPresent() || !orphans.isEmpty()) {
            MultiRemoteRods.LOGGER.info(
                "Removed orphaned remote bobber for destroyed/despawned rod {} (cause={})",
                rodUuid, reason
            );
        }
    }

    private static void removeBobber(FishingHook hook) {
        if (hook.isRemoved()) {
            return;
        }
        // The allow-removal flag is raised before the discard, in the same order the retrieval
        // path in RemoteRodState uses.
        RemoteBobberData.of(hook).multiremoterods$setAllowRemoval(true);
        hook.remove(Entity.RemovalReason.DISCARDED);
    }
}
