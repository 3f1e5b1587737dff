package com.alverex.multiremoterods;

import static com.alverex.multiremoterods.MultiRemoteRods.LOGGER;

import com.alverex.multiremoterods.mixin.FishingBobberEntityAccessor;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1536;
import net.minecraft.class_1787;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_4284;
import net.minecraft.class_4844;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Per-server saved state mapping each rod UUID to its bobber's last known entity UUID, dimension
 * and position, plus in-memory delayed retrievals.
 */
public final class RemoteRodState extends class_18 {
    private static final String STATE_ID = "multiremoterods_state";
    private static final Codec<RemoteRodState> CODEC = class_2487.field_25128.xmap(RemoteRodState::fromNbt, RemoteRodState::toNbt);
    private static final class_10741<RemoteRodState> TYPE = new class_10741(STATE_ID, RemoteRodState::new, CODEC, class_4284.field_45077);

    public static final class Entry {
        public final UUID bobberUuid;
        public final String dimension;
        public final double x;
        public final double y;
        public final double z;
        public Entry(UUID bobberUuid, String dimension, double x, double y, double z) {
            this.bobberUuid = bobberUuid; this.dimension = dimension; this.x = x; this.y = y; this.z = z;
        }
    }

    /**
     * Keyed by rod UUID only; owner UUIDs passed to the methods below never take part in lookups.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();
    /**
     * Never written by toNbt, so queued retrievals are lost on restart. One request per rod; a
     * newer request replaces the older one.
     */
    private final Map<UUID, PendingRetrieve> pendingRetrieves = new HashMap<>();

    // Radius of the temporary 3x3 ticking area around the saved chunk.
    private static final int TICKING_RADIUS = 1;

    // Ticket argument applied to each chunk of the temporary area.
    private static final int TICKET_LEVEL = 2;

    // Do not retrieve immediately after a forced-load request. Require the whole
    // area to be ticking for two consecutive server ticks.
    private static final int REQUIRED_WARM_TICKS = 2;

    /**
     * ticksLeft counts down to the timeout; warmTicks counts consecutive ticks on which the whole
     * 3x3 area was ticking.
     */
    private static final class PendingRetrieve {
        private final UUID ownerUuid;
        private final class_1268 hand;
        private int ticksLeft;
        private int warmTicks;
        private PendingRetrieve(UUID ownerUuid, class_1268 hand, int ticksLeft) {
            this.ownerUuid = ownerUuid; this.hand = hand; this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Any world resolves to the overworld's storage, so callers in other dimensions get the same
     * instance.
     */
    public static RemoteRodState get(class_3218 world) {
        class_3218 overworld = world.method_8503().method_30002();
        return overworld.method_17983().method_17924(TYPE);
    }

    public Optional<Entry> getEntry(UUID ownerUuid, UUID rodUuid) {
        return Optional.ofNullable(entries.get(rodUuid));
    }

    public void put(UUID ownerUuid, UUID rodUuid, class_1536 bobber, class_3218 world) { this.update(ownerUuid, rodUuid, bobber, world); }

    /**
     * Overwrites the rod's entry with the bobber's current UUID, dimension id and position, then
     * flags the state for saving.
     */
    public void update(UUID ownerUuid, UUID rodUuid, class_1536 bobber, class_3218 world) {
        class_243 pos = bobber.method_73189();
        entries.put(rodUuid, new Entry(bobber.method_5667(), world.method_27983().method_29177().toString(), pos.field_1352, pos.field_1351, pos.field_1350));
        this.method_80();
    }

    public void remove(UUID ownerUuid, UUID rodUuid) {
        // The state is flagged only when an entry existed, so removing an unknown rod causes no
        // save.
        if (entries.remove(rodUuid) != null) {
            this.method_80();
        }
    }

    /**
     * Order: embedded rod UUID in every loaded world, then the saved entity UUID, then a chunk
     * load and retry, then a scan of the target world. The first live match wins. No match leaves
     * the saved entry in place.
     */
    public Optional<class_1536> findBobber(class_3218 contextWorld, UUID ownerUuid, UUID rodUuid) {
        // Loaded bobbers in any world can be identified by their embedded rod UUID.
        // This handles cross-dimension recall when the saved chunk is not loaded yet.
        for (class_3218 world : contextWorld.method_8503().method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (entity instanceof class_1536 bobber && bobber.method_5805()) {
                    RemoteBobberData data = RemoteBobberData.of(bobber);
                    if (data.multiremoterods$getRodUuid().filter(rodUuid::equals).isEmpty()) continue;
                    data.multiremoterods$setRemoteData(ownerUuid, rodUuid);
                    bobber.method_7432(contextWorld.method_8503().method_3760().method_14602(ownerUuid));
                    this.update(ownerUuid, rodUuid, bobber, world);
                    return Optional.of(bobber);
                }
            }
        }

        Optional<Entry> optionalEntry = getEntry(ownerUuid, rodUuid);
        if (optionalEntry.isEmpty()) return Optional.empty();
        Entry entry = optionalEntry.get();
        class_3218 targetWorld = getWorldForEntry(contextWorld, entry);
        if (targetWorld == null) return Optional.empty();

        // Fast path: the entity may already be indexed and loaded.
        class_1297 entity = targetWorld.method_66347(entry.bobberUuid);
        if (entity instanceof class_1536 bobber && bobber.method_5805()) {
            RemoteBobberData.of(bobber).multiremoterods$setRemoteData(ownerUuid, rodUuid);
            return Optional.of(bobber);
        }

        // Load the saved chunk; this only happens during recall.
        int chunkX = (int) java.lang.Math.floor(entry.x) >> 4;
        int chunkZ = (int) java.lang.Math.floor(entry.z) >> 4;
        targetWorld.method_8497(chunkX, chunkZ);

        // Look the bobber up again now that its chunk is loaded.
        entity = targetWorld.method_66347(entry.bobberUuid);
        if (entity instanceof class_1536 bobber && bobber.method_5805()) {
            RemoteBobberData.of(bobber).multiremoterods$setRemoteData(ownerUuid, rodUuid);
            this.update(ownerUuid, rodUuid, bobber, targetWorld);
            return Optional.of(bobber);
        }

        // Fallback: the bobber carries its own remote-rod UUID. If it is present after the
        // chunk load, recover it even if the entity UUID index missed it.
        for (class_1297 candidate : targetWorld.method_27909()) {
            if (candidate instanceof class_1536 recoveredBobber && recoveredBobber.method_5805()) {
                RemoteBobberData data = RemoteBobberData.of(recoveredBobber);
                if (data.multiremoterods$getRodUuid().filter(rodUuid::equals).isEmpty()) continue;
                data.multiremoterods$setRemoteData(ownerUuid, rodUuid);
                recoveredBobber.method_7432(contextWorld.method_8503().method_3760().method_14602(ownerUuid));
                this.update(ownerUuid, rodUuid, recoveredBobber, targetWorld);
                LOGGER.info("Recovered remote bobber {} for rod {} by embedded UUID data", recoveredBobber.method_5667(), rodUuid);
                return Optional.of(recoveredBobber);
            }
        }

        LOGGER.warn("Saved bobber {} for rod {} was not present after loading chunk {},{} in {}",
            entry.bobberUuid, rodUuid, chunkX, chunkZ, entry.dimension);
        return Optional.empty();
    }

    public void requestPendingRetrieve(UUID ownerUuid, UUID rodUuid, class_1268 hand) {
        // 20 * 5 = 100 ticks, about five seconds at the normal 20 ticks per second.
        pendingRetrieves.put(rodUuid, new PendingRetrieve(ownerUuid, hand, 20 * 5));
        LOGGER.info("Queued delayed remote-bobber lookup for rod {} (owner {}, hand {})", rodUuid, ownerUuid, hand);
    }

    public void processPendingRetrieves(MinecraftServer server) {
        if (pendingRetrieves.isEmpty()) return;
        Iterator<Map.Entry<UUID, PendingRetrieve>> iterator = pendingRetrieves.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingRetrieve> pendingEntry = iterator.next();
            UUID rodUuid = pendingEntry.getKey();
            PendingRetrieve pending = pendingEntry.getValue();
            // The countdown runs before any other check, so time passes even while the owner is
            // offline or the world is missing. With 100 ticks there are at most 99 attempts. Only
            // the request is dropped; the entry stays.
            if (--pending.ticksLeft <= 0) {
                LOGGER.warn("Timed out waiting for saved remote bobber for rod {}; mapping was preserved", rodUuid);
                iterator.remove();
                continue;
            }
            class_3222 player = server.method_3760().method_14602(pending.ownerUuid);
            // An absent or removed owner keeps the request waiting rather than dropping it.
            if (player == null || player.method_31481()) continue;

            Optional<Entry> optionalEntry = getEntry(pending.ownerUuid, rodUuid);
            // The mapping was cleared elsewhere, so there is nothing left to retrieve.
            if (optionalEntry.isEmpty()) { iterator.remove(); continue; }
            Entry entry = optionalEntry.get();
            class_3218 targetWorld = getWorldForEntry(server.method_30002(), entry);
            if (targetWorld == null) continue;

            int chunkX = (int) java.lang.Math.floor(entry.x) >> 4;
            int chunkZ = (int) java.lang.Math.floor(entry.z) >> 4;
            boolean allTicking = refreshTemporaryTickingArea(targetWorld, chunkX, chunkZ);

            // Wait until every forced chunk in the area is ticking.
            if (!allTicking) { pending.warmTicks = 0; continue; }
            // Any non-ticking tick above resets the count. With REQUIRED_WARM_TICKS = 2, the first
            // ticking tick only counts and the second proceeds.
            if (++pending.warmTicks < REQUIRED_WARM_TICKS) continue;

            // First try the server entity UUID index, then scan loaded entities for the rod UUID.
            class_1536 bobber = null;
            class_1297 indexed = targetWorld.method_66347(entry.bobberUuid);
            if (indexed instanceof class_1536 indexedBobber && indexedBobber.method_5805()) {
                bobber = indexedBobber;
            } else {
                for (class_1297 candidate : targetWorld.method_27909()) {
                    if (candidate instanceof class_1536 candidateBobber && candidateBobber.method_5805()) {
                        RemoteBobberData data = RemoteBobberData.of(candidateBobber);
                        if (data.multiremoterods$getRodUuid().filter(rodUuid::equals).isPresent()) {
                            bobber = candidateBobber;
                            break;
                        }
                    }
                }
            }

            // Not found yet, so keep refreshing the area until found or timed out.
            if (bobber == null) continue;

            RemoteBobberData data = RemoteBobberData.of(bobber);
            // The bobber is re-bound and its entry updated even if the reel-in below is skipped,
            // so the next use finds the fresh position.
            data.multiremoterods$setRemoteData(player.method_5667(), rodUuid);
            bobber.method_7432(player);
            this.update(player.method_5667(), rodUuid, bobber, targetWorld);

            // Only reel in now if the same rod is still in the hand the retrieval was requested from.
            class_1799 heldStack = player.method_5998(pending.hand);
            boolean sameRodStillHeld = heldStack.method_7909() instanceof class_1787
                && RemoteRodNbt.getRodUuid(heldStack).filter(rodUuid::equals).isPresent();
            if (!sameRodStillHeld) {
                LOGGER.info("Resolved delayed remote bobber {} for rod {}, but the rod is no longer in the original hand; next use will retrieve it", bobber.method_5667(), rodUuid);
                iterator.remove();
                continue;
            }

            // Within this class, removal is allowed only here, right before the reel-in.
            data.multiremoterods$setAllowRemoval(true);
            int damage = ((FishingBobberEntityAccessor) bobber).multiremoterods$invokeUse(heldStack);
            heldStack.method_61653(damage, player);
            // The mapping is dropped only after a completed reel-in.
            remove(player.method_5667(), rodUuid);
            player.method_7259(class_3468.field_15372.method_14956(heldStack.method_7909()));
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15093, class_3419.field_15254, 1.0F, 0.4F / (player.method_59922().method_43057() * 0.4F + 0.8F));
            LOGGER.info("Completed delayed retrieval of remote bobber {} for rod {} from {}", bobber.method_5667(), rodUuid, entry.dimension);
            iterator.remove();
        }
    }


    /**
     * Only checks the nine chunks of the area; unlike refreshTemporaryTickingArea it adds no
     * tickets and loads nothing.
     */
    public boolean isTemporaryTickingAreaActive(class_3218 world, int centerChunkX, int centerChunkZ) {
        for (int dx = -TICKING_RADIUS; dx <= TICKING_RADIUS; dx++) {
            for (int dz = -TICKING_RADIUS; dz <= TICKING_RADIUS; dz++) {
                if (!world.method_67504(new class_1923(centerChunkX + dx, centerChunkZ + dz))) return false;
            }
        }
        return true;
    }

    /**
     * Returns true only if all nine chunks are ticking. The loop never stops early, so every chunk
     * gets its ticket and load each call.
     */
    private boolean refreshTemporaryTickingArea(class_3218 world, int centerChunkX, int centerChunkZ) {
        boolean allTicking = true;
        for (int dx = -TICKING_RADIUS; dx <= TICKING_RADIUS; dx++) {
            for (int dz = -TICKING_RADIUS; dz <= TICKING_RADIUS; dz++) {
                class_1923 chunkPos = new class_1923(centerChunkX + dx, centerChunkZ + dz);

                // Reapply the ticket every tick so the 3x3 area stays loaded
                // while the pending retrieval lasts.
                world.method_14178().method_66009(class_3230.field_54211, chunkPos, TICKET_LEVEL);

                // Load the chunk itself so its entities can appear.
                world.method_8497(chunkPos.field_9181, chunkPos.field_9180);

                if (!world.method_67504(chunkPos)) allTicking = false;
            }
        }
        return allTicking;
    }

    public class_3218 getWorldForEntry(class_3218 contextWorld, Entry entry) {
        // Callers treat a null result as an unresolvable dimension.
        return contextWorld.method_8503().method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(entry.dimension)));
    }

    /**
     * Each entry is stored under its rod UUID string.
     */
    private static class_2487 toNbt(RemoteRodState state) {
        class_2487 nbt = new class_2487();
        class_2487 all = new class_2487();
        for (Map.Entry<UUID, Entry> mapEntry : state.entries.entrySet()) {
            Entry entry = mapEntry.getValue();
            class_2487 tag = new class_2487();
            tag.method_67494("bobber", class_4844.field_40825, entry.bobberUuid);
            tag.method_10582("dimension", entry.dimension);
            tag.method_10549("x", entry.x);
            tag.method_10549("y", entry.y);
            tag.method_10549("z", entry.z);
            all.method_10566(mapEntry.getKey().toString(), tag);
        }
        nbt.method_10566("entries", all);
        return nbt;
    }

    private static RemoteRodState fromNbt(class_2487 nbt) {
        RemoteRodState state = new RemoteRodState();
        class_2487 all = nbt.method_68568("entries");
        for (String keyString : all.method_10541()) {
            try {
                class_2487 tag = all.method_68568(keyString);
                UUID bobberUuid = tag.method_67491("bobber", class_4844.field_40825).orElseThrow(() -> new IllegalArgumentException("Missing bobber UUID"));
                // A key may carry a prefix ending in ':'; only the part after the last colon is
                // parsed as the rod UUID.
                String rodPart = keyString.contains(":") ? keyString.substring(keyString.lastIndexOf(':') + 1) : keyString;
                UUID rodUuid = UUID.fromString(rodPart);
                // Missing fields fall back to the overworld and coordinates 0.
                state.entries.put(rodUuid, new Entry(bobberUuid, tag.method_68564("dimension", "minecraft:overworld"), tag.method_68563("x", 0.0), tag.method_68563("y", 0.0), tag.method_68563("z", 0.0)));
            } catch (Exception ex) {
                LOGGER.warn("Skipping invalid remote rod entry {}", keyString, ex);
            }
        }
        return state;
    }
}
