/*
 * Writes warn-level log lines for tracing where a remote rod's bobber went. dumpRodContext
 * compares the rod's saved entry in RemoteRodState with the live world. It first lists every
 * loaded fishing hook in every dimension. Then, if an entry exists and its level resolves, it logs
 * the UUID lookup, every entity near the saved position, and nearby pressure plates or trapdoors.
 * describeEntity builds the one-line entity summary that both dumps print.
 */
package com.alverex.multiremoterods;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class Diagnostic {
    private Diagnostic() {
    }

    public static void dumpRodContext(ServerLevel currentLevel, UUID ownerUuid, UUID rodUuid, String event) {
        RemoteRodState state = RemoteRodState.get(currentLevel);
        Optional<RemoteRodState.Entry> entryOpt = state.getEntry(ownerUuid, rodUuid);

        MultiRemoteRods.LOGGER.warn(
                "[MRR-DIAG:{}] rod={} owner={} currentDimension={} savedEntryPresent={}",
                event,
                rodUuid,
                ownerUuid,
                currentLevel.dimension().identifier(),
                entryOpt.isPresent());

        // Runs before the entry check, so the live hooks are listed even when the rod has no saved
        // entry.
        dumpAllLoadedBobbers(currentLevel, event, ownerUuid, rodUuid);

        if (entryOpt.isEmpty()) {
            MultiRemoteRods.LOGGER.warn("[MRR-DIAG:{}] No saved entry for rod={}", event, rodUuid);
            return;
        }

        RemoteRodState.Entry tracked = entryOpt.get();
        // A null level is logged below as targetWorldLoaded=false and ends the dump there, because
        // every later check needs a level.
        ServerLevel targetLevel = state.getWorldForEntry(currentLevel, tracked);

        MultiRemoteRods.LOGGER.warn(
                "[MRR-DIAG:{}] saved bobber={} dimension={} pos=({}, {}, {}) targetWorldLoaded={}",
                event,
                tracked.bobberUuid,
                tracked.dimension,
                tracked.x,
                tracked.y,
                tracked.z,
                targetLevel != null);

        if (targetLevel == null) {
            return;
        }

        // Looks the bobber up by UUID only in the entry's level; when nothing is found,
        // describeEntity prints "null".
        Entity byUuid = targetLevel.getEntity(tracked.bobberUuid);
        MultiRemoteRods.LOGGER.warn(
                "[MRR-DIAG:{}] UUID index lookup bobber={} result={}",
                event,
                tracked.bobberUuid,
                describeEntity(byUuid));

        // A 5-block cube centred on the saved position; for example, x=10.3 gives a range of 7.8
        // to 12.8.
        AABB searchArea = new AABB(
                tracked.x - 2.5D,
                tracked.y - 2.5D,
                tracked.z - 2.5D,
                tracked.x + 2.5D,
                tracked.y + 2.5D,
                tracked.z + 2.5D);

        // A null excluded entity and an always-true predicate return every entity in the box, not
        // only fishing hooks.
        List<Entity> nearby = targetLevel.getEntities((Entity) null, searchArea, e -> true);
        MultiRemoteRods.LOGGER.warn(
                "[MRR-DIAG:{}] entities within 2.5 blocks of saved position: count={}",
                event,
                nearby.size());

        for (Entity e : nearby) {
            MultiRemoteRods.LOGGER.warn("[MRR-DIAG:{}] nearby {}", event, describeEntity(e));
        }

        // containing floors each coordinate and betweenClosed includes both corners, so 5×5×5 =
        // 125 block positions are read; for example, x=10.3 gives block x values 8 to 12.
        BlockPos center = BlockPos.containing(tracked.x, tracked.y, tracked.z);
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-2, -2, -2),
                center.offset(2, 2, 2))) {

            BlockState blockState = targetLevel.getBlockState(pos);
            String blockId = BuiltInRegistries.BLOCK.getKey(blockState.getBlock()).toString();

            // Matches by substring of the full registry id, so every pressure plate and trapdoor
            // variant from any namespace is reported.
            if (blockId.contains("pressure_plate") || blockId.contains("trapdoor")) {
                MultiRemoteRods.LOGGER.warn(
                        "[MRR-DIAG:{}] relevantBlock pos={} id={} state={}",
                        event,
                        pos,
                        blockId,
                        blockState);
            }
        }
    }

    /**
     * Walks every entity of every server level, not just currentLevel, and counts only FishingHook
     * instances, so the total covers all dimensions. Each match flag is true only when the hook
     * stores a UUID equal to the expected one; a hook with no stored UUID gives false.
     */
    public static void dumpAllLoadedBobbers(ServerLevel currentLevel, String event, UUID expectedOwner, UUID expectedRod) {
        int count = 0;
        for (ServerLevel level : currentLevel.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof FishingHook hook)) {
                    continue;
                }
                count++;
                RemoteBobberData data = RemoteBobberData.of(hook);
                MultiRemoteRods.LOGGER.warn(
                        "[MRR-DIAG:{}] loadedBobber dimension={} {} expectedOwnerMatch={} expectedRodMatch={}",
                        event,
                        level.dimension().identifier(),
                        describeEntity(hook),
                        data.multiremoterods$getOwnerUuid().filter(expectedOwner::equals).isPresent(),
                        data.multiremoterods$getRodUuid().filter(expectedRod::equals).isPresent());
            }
        }
        MultiRemoteRods.LOGGER.warn("[MRR-DIAG:{}] total loaded fishing bobbers={}", event, count);
    }

    /**
     * Never returns null. A null entity yields the string "null", and owner reads "n/a" for
     * non-projectiles and "null" when a projectile's getOwner returns null. The remote fields
     * appear only for fishing hooks.
     */
    public static String describeEntity(Entity entity) {
        if (entity == null) {
            return "null";
        }

        String ownerInfo = "n/a";
        if (entity instanceof Projectile projectile) {
            Entity owner = projectile.getOwner();
            ownerInfo = owner == null
                    ? "null"
                    : owner.getClass().getSimpleName() + "#" + owner.getId() + "/" + owner.getUUID();
        }

        String remoteInfo = "not-remote-data";
        if (entity instanceof FishingHook hook) {
            RemoteBobberData data = RemoteBobberData.of(hook);
            remoteInfo = "remote=" + data.multiremoterods$isRemotePersistent()
                    + ",storedOwner=" + data.multiremoterods$getOwnerUuid().map(UUID::toString).orElse("null")
                    + ",rod=" + data.multiremoterods$getRodUuid().map(UUID::toString).orElse("null")
                    + ",allowRemoval=" + data.multiremoterods$allowRemoval();
        }

        return "type=" + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                + ",class=" + entity.getClass().getName()
                + ",id=" + entity.getId()
                + ",uuid=" + entity.getUUID()
                + ",pos=" + entity.position()
                + ",alive=" + entity.isAlive()
                + ",removed=" + entity.isRemoved()
                + ",owner=" + ownerInfo
                + ",bbox=" + entity.getBoundingBox()
                + "," + remoteInfo;
    }
}
