/*
 * Keeps a persistent map from rod UUID to the last known bobber UUID, dimension and position,
 * stored in the overworld's saved data, and uses it to find a remote bobber again. findBobber
 * resolves a bobber at once. It first scans every level for a live hook whose embedded rod UUID
 * matches, then falls back to the recorded dimension and chunk. requestPendingRetrieve queues a
 * request instead, and processPendingRetrieves then keeps the 3x3 area around the saved chunk
 * loaded on each call. Once that area has ticked for two consecutive calls, it retrieves the
 * bobber with the rod held in the owner's recorded hand. Pending requests live only in memory;
 * only the rod-to-bobber entries pass through toNbt and fromNbt.
 */
package com.alverex.multiremoterods;

import com.alverex.multiremoterods.mixin.FishingBobberEntityAccessor;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.phys.Vec3;

public final class RemoteRodState extends SavedData {
    private static final String STATE_ID = "multiremoterods_state";
    /**
     * Saved data is read and written as a single compound tag, converted by fromNbt and toNbt.
     */
    private static final Codec<RemoteRodState> CODEC = CompoundTag.CODEC.xmap(RemoteRodState::fromNbt, RemoteRodState::toNbt);
    /**
     * Identifies the saved data by STATE_ID in the default namespace; the constructor reference
     * supplies an empty state when nothing is stored.
     */
    private static final SavedDataType<RemoteRodState> TYPE = new SavedDataType<>(
        Identifier.withDefaultNamespace(STATE_ID), RemoteRodState::new, CODEC, DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    /**
     * Keyed by rod UUID only, so a newer bobber for the same rod replaces the older entry.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();
    /**
     * Requests waiting for their bobber's area to tick, keyed by rod UUID; toNbt never writes
     * these, so they do not survive a server restart.
     */
    private final Map<UUID, PendingRetrieve> pendingRetrieves = new HashMap<>();

    /**
     * Always reads from the overworld's storage, whatever level is passed, so every dimension
     * shares one index. If nothing is loaded there, STATE_ID.dat in the world's data folder is
     * read directly and its "data" compound is parsed. The result is then marked dirty and
     * registered, so it is written back under TYPE, and a read failure surfaces as
     * UncheckedIOException. With no such file, computeIfAbsent creates an empty state.
     */
    public static RemoteRodState get(ServerLevel level) {
        SavedDataStorage storage = level.getServer().overworld().getDataStorage();
        RemoteRodState existing = storage.get(TYPE);
        if (existing != null) return existing;

        Path legacyPath = level.getServer().getWorldPath(LevelResource.DATA).resolve(STATE_ID + ".dat");
        if (Files.isRegularFile(legacyPath)) {
            try {
                CompoundTag wrapper = NbtIo.readCompressed(legacyPath, NbtAccounter.unlimitedHeap());
                // orElseThrow raises NoSuchElementException when the wrapper has no "data"
                // compound; that is not an IOException, so the catch below does not handle it.
                CompoundTag root = wrapper.getCompound("data").orElseThrow();
                RemoteRodState loaded = fromNbt(root);
                loaded.setDirty();
                storage.set(TYPE, loaded);
                return loaded;
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not read legacy remote rod index", exception);
            }
        }

        return storage.computeIfAbsent(TYPE);
    }

    /**
     * The owner argument is not consulted; entries are found by rod UUID alone, which is why
     * callers can pass null for it.
     */
    public Optional<Entry> getEntry(UUID ownerUuid, UUID rodUuid) {
        return Optional.ofNullable(this.entries.get(rodUuid));
    }

    public void put(UUID ownerUuid, UUID rodUuid, FishingHook bobber, ServerLevel level) {
        update(ownerUuid, rodUuid, bobber, level);
    }

    /**
     * Overwrites any earlier entry for the rod with the bobber's current UUID, dimension id string
     * and position, and marks the state dirty so it gets saved.
     */
    public void update(UUID ownerUuid, UUID rodUuid, FishingHook bobber, ServerLevel level) {
        Vec3 position = bobber.position();
        this.entries.put(rodUuid, new Entry(bobber.getUUID(), level.dimension().identifier().toString(), position.x, position.y, position.z));
        this.setDirty();
    }

    /**
     * Marks dirty only when an entry actually existed, so removing an unknown rod triggers no
     * save.
     */
    public void remove(UUID ownerUuid, UUID rodUuid) {
        if (this.entries.remove(rodUuid) != null) {
            this.setDirty();
        }
    }

    /**
     * Resolve a remote bobber for a rod.
     * Tries globally loaded entities first, then the dimension recorded in the rod entry.
     */
    public Optional<FishingHook> findBobber(ServerLevel level, UUID ownerUuid, UUID rodUuid) {
        // First pass: a live hook in any loaded level whose embedded rod UUID matches wins, even
        // if the saved entry points elsewhere. Its remote data and owner are reset and the entry
        // is refreshed; the owner is the online player with that UUID, or null when they are
        // offline.
        for (ServerLevel worldLevel : level.getServer().getAllLevels()) {
            for (Entity entity : worldLevel.getAllEntities()) {
                if (!(entity instanceof FishingHook loadedBobber) || !loadedBobber.isAlive()) {
                    continue;
                }
                RemoteBobberData data = RemoteBobberData.of(loadedBobber);
                if (data.multiremoterods$getRodUuid().filter(rodUuid::equals).isEmpty()) {
                    continue;
                }
                data.multiremoterods$setRemoteData(ownerUuid, rodUuid);
                loadedBobber.setOwner(level.getServer().getPlayerList().getPlayer(ownerUuid));
                update(ownerUuid, rodUuid, loadedBobber, worldLevel);
                return Optional.of(loadedBobber);
            }
        }

        // Without a saved entry there is nothing left to search.
        Optional<Entry> optional = getEntry(ownerUuid, rodUuid);
        if (optional.isEmpty()) {
            return Optional.empty();
        }

        Entry entry = optional.get();
        // Null when the saved dimension id names no level on this server.
        ServerLevel world = getWorldForEntry(level, entry);
        if (world == null) {
            return Optional.empty();
        }

        // The bobber may already be loaded under its saved UUID; this path does not refresh the
        // entry.
        Entity existing = world.getEntity(entry.bobberUuid);
        if (existing instanceof FishingHook tracked && tracked.isAlive()) {
            RemoteBobberData.of(tracked).multiremoterods$setRemoteData(ownerUuid, rodUuid);
            return Optional.of(tracked);
        }

        // Block to chunk coordinate: floor, then shift right by 4, divides by 16 rounding down.
        // For example, x = 37.2 gives 37 >> 4 = 2, and x = -0.5 gives -1 >> 4 = -1.
        int chunkX = (int) Math.floor(entry.x) >> 4;
        int chunkZ = (int) Math.floor(entry.z) >> 4;
        // Loads the saved chunk so the bobber can be looked up by UUID again just below.
        world.getChunk(chunkX, chunkZ);

        Entity forced = world.getEntity(entry.bobberUuid);
        if (forced instanceof FishingHook tracked && tracked.isAlive()) {
            RemoteBobberData.of(tracked).multiremoterods$setRemoteData(ownerUuid, rodUuid);
            update(ownerUuid, rodUuid, tracked, world);
            return Optional.of(tracked);
        }

        // Last resort inside the saved dimension: match by embedded rod UUID, covering a hook
        // whose entity UUID no longer equals the recorded one.
        for (Entity candidate : world.getAllEntities()) {
            if (candidate instanceof FishingHook tracked && tracked.isAlive()) {
                RemoteBobberData data = RemoteBobberData.of(tracked);
                if (data.multiremoterods$getRodUuid().filter(rodUuid::equals).isEmpty()) {
                    continue;
                }
                data.multiremoterods$setRemoteData(ownerUuid, rodUuid);
                tracked.setOwner(level.getServer().getPlayerList().getPlayer(ownerUuid));
                update(ownerUuid, rodUuid, tracked, world);
                MultiRemoteRods.LOGGER.info(
                    "Recovered remote bobber {} for rod {} by embedded UUID data",
                    tracked.getUUID(), rodUuid
                );
                return Optional.of(tracked);
            }
        }

        // Reaching here leaves the entry untouched, so a later lookup can try again.
        MultiRemoteRods.LOGGER.warn(
            "Saved bobber {} for rod {} was not present after loading chunk {},{} in {}",
            entry.bobberUuid, rodUuid, chunkX, chunkZ, entry.dimension
        );
        return Optional.empty();
    }

    /**
     * Queues a delayed bobber lookup for the rod, retried each tick for up to 100 ticks.
     */
    public void requestPendingRetrieve(UUID ownerUuid, UUID rodUuid, InteractionHand hand) {
        // Replaces any request already queued for this rod, resetting its countdown and warm-tick
        // count. With 100, the request is dropped on its 100th processing call, so at most 99
        // calls attempt the lookup.
        this.pendingRetrieves.put(rodUuid, new PendingRetrieve(ownerUuid, hand, 100));
        MultiRemoteRods.LOGGER.info(
            "Queued delayed remote-bobber lookup for rod {} (owner {}, hand {})",
            rodUuid, ownerUuid, hand
        );
    }

    /**
     * Each call advances every queued request by one step; the explicit iterator lets finished
     * requests be dropped while walking the map.
     */
    public void processPendingRetrieves(MinecraftServer server) {
        if (this.pendingRetrieves.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, PendingRetrieve>> iterator = this.pendingRetrieves.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingRetrieve> mapEntry = iterator.next();
            UUID rodUuid = mapEntry.getKey();
            PendingRetrieve pending = mapEntry.getValue();
            // Counted down before any other check, so the timeout keeps running while the owner is
            // offline or the area is still loading.
            pending.ticksLeft--;

            if (pending.ticksLeft <= 0) {
                MultiRemoteRods.LOGGER.warn(
                    "Timed out waiting for saved remote bobber for rod {}; mapping was preserved",
                    rodUuid
                );
                iterator.remove();
                continue;
            }

            // An offline owner keeps the request queued, but nothing beyond the countdown happens
            // for it.
            ServerPlayer player = server.getPlayerList().getPlayer(pending.ownerUuid);
            if (player == null || player.isRemoved()) {
                continue;
            }

            Optional<Entry> optional = getEntry(pending.ownerUuid, rodUuid);
            // The rod has left the index, so there is nothing to fetch.
            if (optional.isEmpty()) {
                iterator.remove();
                continue;
            }

            Entry entry = optional.get();
            ServerLevel world = getWorldForEntry(server.overworld(), entry);
            // Unknown dimension: the request keeps waiting rather than being dropped.
            if (world == null) {
                continue;
            }

            int chunkX = (int) Math.floor(entry.x) >> 4;
            int chunkZ = (int) Math.floor(entry.z) >> 4;
            // Tickets are re-added on every call, keeping the area loaded for as long as the
            // request stays queued.
            boolean allTicking = warmRemoteBobberArea(world, chunkX, chunkZ);

            // Wait until every forced chunk in the area is ticking.
            if (!allTicking) {
                pending.warmTicks = 0;
                continue;
            }
            // With REQUIRED_WARM_TICKS = 2, the first fully ticking call sets warmTicks to 1 and
            // waits, and the second sets it to 2 and proceeds. Any non-ticking call in between
            // resets the count to 0.
            if (++pending.warmTicks < REQUIRED_WARM_TICKS) {
                continue;
            }

            FishingHook bobber = null;
            // Tries the recorded UUID first, then scans the level for a live hook carrying this
            // rod UUID.
            Entity direct = world.getEntity(entry.bobberUuid);
            if (direct instanceof FishingHook tracked && tracked.isAlive()) {
                bobber = tracked;
            } else {
                for (Entity candidate : world.getAllEntities()) {
                    if (candidate instanceof FishingHook loadedBobber && loadedBobber.isAlive()) {
                        if (RemoteBobberData.of(loadedBobber).multiremoterods$getRodUuid().filter(rodUuid::equals).isPresent()) {
                            bobber = loadedBobber;
                            break;
                        }
                    }
                }
            }

            if (bobber == null) {
                continue;
            }

            // The bobber is stamped with the current owner and rod, and the saved entry is
            // refreshed, before deciding whether to retrieve.
            RemoteBobberData data = RemoteBobberData.of(bobber);
            data.multiremoterods$setRemoteData(player.getUUID(), rodUuid);
            bobber.setOwner(player);
            update(player.getUUID(), rodUuid, bobber, world);

            ItemStack selectedStack = player.getItemInHand(pending.hand);
            // Retrieval needs the recorded hand to still hold a fishing rod whose rod UUID
            // matches; a different or unmarked rod fails this check.
            boolean usingOriginalRod = selectedStack.getItem() instanceof FishingRodItem
                && RemoteRodNbt.getRodUuid(selectedStack).filter(rodUuid::equals).isPresent();

            if (!usingOriginalRod) {
                // Leave the bobber in place; the next use of the rod retrieves it.
                MultiRemoteRods.LOGGER.info(
                    "Resolved delayed remote bobber {} for rod {}, but the rod is no longer in the original hand; next use will retrieve it",
                    bobber.getUUID(), rodUuid
                );
                iterator.remove();
                continue;
            }

            // Set before the retrieve call on the bobber.
            data.multiremoterods$setAllowRemoval(true);
            // The accessor runs the hook's retrieve routine with the held stack and returns the
            // durability cost.
            int damage = ((FishingBobberEntityAccessor) bobber).multiremoterods$invokeRetrieve(selectedStack);
            // The damage returned by retrieve is applied without letting it break the rod.
            selectedStack.hurtWithoutBreaking(damage, player);
            // The entry goes once the bobber has been retrieved.
            remove(player.getUUID(), rodUuid);
            player.awardStat(Stats.ITEM_USED.get(selectedStack.getItem()));
            // A null player sends the sound to everyone nearby. Pitch 0.4 / (r * 0.4 + 0.8) is 0.5
            // at r = 0 and falls toward 0.4 / 1.2 ≈ 0.33 as r nears 1.
            player.level().playSound(
                null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.NEUTRAL,
                1.0F, 0.4F / (player.getRandom().nextFloat() * 0.4F + 0.8F)
            );
            MultiRemoteRods.LOGGER.info(
                "Completed delayed retrieval of remote bobber {} for rod {} from {}",
                bobber.getUUID(), rodUuid, entry.dimension
            );
            iterator.remove();
        }
    }

    /**
     * Ticket-force a 3×3 region and load chunks immediately. Returns true only if all nine chunks
     * are entity-ticking; the loop never stops early, so every chunk gets its ticket and load.
     */
    public boolean warmRemoteBobberArea(ServerLevel level, int chunkX, int chunkZ) {
        boolean allTicking = true;
        // With REGION_TICKING_RADIUS = 1, dx and dz each run from -1 to 1, covering the nine
        // chunks centred on (chunkX, chunkZ).
        for (int dx = -REGION_TICKING_RADIUS; dx <= REGION_TICKING_RADIUS; dx++) {
            for (int dz = -REGION_TICKING_RADIUS; dz <= REGION_TICKING_RADIUS; dz++) {
                ChunkPos chunkPos = new ChunkPos(chunkX + dx, chunkZ + dz);
                // Each chunk gets its own ENDER_PEARL ticket with radius REGION_TICKET_LEVEL, then
                // a direct getChunk load.
                level.getChunkSource().addTicketWithRadius(TicketType.ENDER_PEARL, chunkPos, REGION_TICKET_LEVEL);
                level.getChunk(chunkPos.x(), chunkPos.z());
                if (!level.areEntitiesActuallyLoadedAndTicking(chunkPos)) {
                    allTicking = false;
                }
            }
        }
        return allTicking;
    }

    /**
     * Only checks the nine chunks of the area; unlike warmRemoteBobberArea it adds no tickets and
     * loads nothing.
     */
    public boolean isTemporaryTickingAreaActive(ServerLevel level, int centerChunkX, int centerChunkZ) {
        for (int dx = -REGION_TICKING_RADIUS; dx <= REGION_TICKING_RADIUS; dx++) {
            for (int dz = -REGION_TICKING_RADIUS; dz <= REGION_TICKING_RADIUS; dz++) {
                // Returns false at the first chunk whose entities are not loaded and ticking.
                if (!level.areEntitiesActuallyLoadedAndTicking(new ChunkPos(centerChunkX + dx, centerChunkZ + dz))) {
                    return false;
                }
            }
        }
        return true;
    }

    // Radius of the temporary 3x3 ticking area around the saved chunk.
    private static final int REGION_TICKING_RADIUS = 1;
    // Ticket argument applied to each chunk of the temporary area.
    private static final int REGION_TICKET_LEVEL = 2;
    // Do not retrieve immediately after a forced-load request. Require the whole area to be
    // ticking for two consecutive server ticks.
    private static final int REQUIRED_WARM_TICKS = 2;

    public ServerLevel getWorldForEntry(ServerLevel playerLevel, Entry entry) {
        // Parses the stored id string and returns the matching level, or null when the server has
        // no level under that key.
        return playerLevel.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(entry.dimension)));
    }

    /**
     * Writes one compound per entry under "entries", keyed by the rod UUID string, holding the
     * bobber UUID, dimension id and coordinates.
     */
    private static CompoundTag toNbt(RemoteRodState state) {
        CompoundTag root = new CompoundTag();
        CompoundTag entries = new CompoundTag();
        for (Map.Entry<UUID, Entry> mapEntry : state.entries.entrySet()) {
            Entry entry = mapEntry.getValue();
            CompoundTag tag = new CompoundTag();
            tag.store("bobber", UUIDUtil.AUTHLIB_CODEC, entry.bobberUuid);
            tag.putString("dimension", entry.dimension);
            tag.putDouble("x", entry.x);
            tag.putDouble("y", entry.y);
            tag.putDouble("z", entry.z);
            entries.put(mapEntry.getKey().toString(), tag);
        }
        root.put("entries", entries);
        return root;
    }

    private static RemoteRodState fromNbt(CompoundTag nbt) {
        RemoteRodState state = new RemoteRodState();
        // A missing "entries" tag yields an empty state.
        CompoundTag entries = nbt.getCompoundOrEmpty("entries");
        for (String key : entries.keySet()) {
            try {
                CompoundTag tag = entries.getCompoundOrEmpty(key);
                UUID bobberUuid = tag.read("bobber", UUIDUtil.AUTHLIB_CODEC)
                    .orElseThrow(() -> new IllegalArgumentException("Missing bobber UUID"));
                // A key containing colons keeps only the text after the last one, so both a bare
                // UUID and a key like "a:<uuid>" load; any other text makes fromString throw.
                UUID rodUuid = UUID.fromString(key.contains(":") ? key.substring(key.lastIndexOf(':') + 1) : key);
                // A missing dimension defaults to the overworld and missing coordinates to 0.0;
                // only the bobber UUID is required.
                state.entries.put(rodUuid, new Entry(
                    bobberUuid,
                    tag.getStringOr("dimension", "minecraft:overworld"),
                    tag.getDoubleOr("x", 0.0D),
                    tag.getDoubleOr("y", 0.0D),
                    tag.getDoubleOr("z", 0.0D)
                ));
            } catch (Exception exception) {
                // A bad entry is logged and skipped so the remaining entries still load.
                MultiRemoteRods.LOGGER.warn("Skipping invalid remote rod entry {}", key, exception);
            }
        }
        return state;
    }

    /**
     * Mutable on purpose: ticksLeft is decremented in place on each tick; warmTicks counts
     * consecutive ticks on which the whole 3x3 area was ticking.
     */
    private static final class PendingRetrieve {
        private final UUID ownerUuid;
        private final InteractionHand hand;
        private int ticksLeft;
        private int warmTicks;

        private PendingRetrieve(UUID ownerUuid, InteractionHand hand, int ticksLeft) {
            this.ownerUuid = ownerUuid;
            this.hand = hand;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Immutable record of where a rod's bobber was last seen, with the dimension kept as its id
     * string.
     */
    public static final class Entry {
        public final UUID bobberUuid;
        public final String dimension;
        public final double x;
        public final double y;
        public final double z;

        public Entry(UUID bobberUuid, String dimension, double x, double y, double z) {
            this.bobberUuid = bobberUuid;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
