// Stand-in of Minecraft's ServerLevel (the game can't be had here). Chunks within 2 of a player
// of this level, or held by a ticket, are loaded and entity-ticking; what changed takes effect at
// the level's next tick. A chunk no longer held unloads then: its entities that can be saved are
// written to the level's chunk store and removed, the others are dropped. Loading a chunk brings
// its saved entities back through their registered type.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

public class ServerLevel extends Level {
    private static final int PLAYER_CHUNK_RADIUS = 2;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Path chunkStore;
    /** Saved entities of unloaded chunks: "x,z" to a compound of entity UUID to entity tag. */
    private final CompoundTag savedChunks;
    private final Set<ChunkPos> loadedChunks = new HashSet<>();
    private Set<ChunkPos> tickingChunks = Set.of();
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
        this.chunkStore = server.getWorldPath(LevelResource.ENTITIES)
            .resolve(dimension.identifier().namespace()).resolve(dimension.identifier().path() + ".dat");
        try {
            this.savedChunks = Files.isRegularFile(this.chunkStore)
                ? NbtIo.readCompressed(this.chunkStore, NbtAccounter.unlimitedHeap())
                : new CompoundTag();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public SavedDataStorage getDataStorage() {
        return this.server.getDataStorage();
    }

    public ServerChunkCache getChunkSource() {
        return this.chunkSource;
    }

    public long getGameTime() {
        return this.gameTime;
    }

    public boolean areEntitiesActuallyLoadedAndTicking(ChunkPos pos) {
        return this.tickingChunks.contains(pos);
    }

    public boolean isLoaded(ChunkPos pos) {
        return this.loadedChunks.contains(pos);
    }

    /** Loads the chunk and its saved entities at once. */
    public void getChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        if (!this.loadedChunks.add(pos)) {
            return;
        }
        CompoundTag saved = this.savedChunks.getCompoundOrEmpty(key(pos));
        this.savedChunks.remove(key(pos));
        for (String uuid : saved.keySet()) {
            Entity entity = EntityType.loadEntity(saved.getCompoundOrEmpty(uuid), this);
            if (entity != null) {
                addFreshEntity(entity);
            }
        }
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void addRespawnedPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void tick() {
        this.gameTime++;
        Set<ChunkPos> held = new HashSet<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player) {
                ServerChunkCache.addSquare(held, entity.chunkPosition(), PLAYER_CHUNK_RADIUS);
            }
        }
        this.chunkSource.collectHeldChunks(this.gameTime, held);
        this.tickingChunks = held;
        this.loadedChunks.retainAll(held);
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof Player) && !held.contains(entity.chunkPosition())) {
                if (entity.getType().canSerialize()) {
                    store(this.savedChunks, entity);
                }
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
        held.forEach(pos -> getChunk(pos.x(), pos.z()));
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && held.contains(entity.chunkPosition())) {
                entity.tick();
            }
        }
    }

    /** Writes the unloaded chunks' entities and the loaded ones that can be saved. */
    public void save() throws IOException {
        CompoundTag chunks = this.savedChunks.copy();
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof Player) && entity.getType().canSerialize()) {
                store(chunks, entity);
            }
        }
        NbtIo.writeCompressed(chunks, this.chunkStore);
    }

    private static String key(ChunkPos pos) {
        return pos.x() + "," + pos.z();
    }

    private static void store(CompoundTag chunks, Entity entity) {
        CompoundTag chunk = chunks.getCompoundOrEmpty(key(entity.chunkPosition()));
        chunk.put(entity.getUUID().toString(), entity.save());
        chunks.put(key(entity.chunkPosition()), chunk);
    }
}
