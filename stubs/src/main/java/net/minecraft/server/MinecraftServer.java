// Stand-in of Minecraft's MinecraftServer (the game can't be had here): the overworld, the nether
// and the end, the player list and the saved data of one world folder. A server tick ticks each
// level, then fires the end-of-tick event.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

public class MinecraftServer {
    private final Path worldFolder;
    private final SavedDataStorage dataStorage;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer(Path worldFolder) {
        // Loading the holders registers the game's blocks, items and entity types.
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(EntityTypes.PLAYER);
        this.worldFolder = worldFolder;
        this.dataStorage = new SavedDataStorage(getWorldPath(LevelResource.DATA));
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            this.levels.put(key, new ServerLevel(this, key));
        }
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return this.levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return this.levels.values();
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public SavedDataStorage getDataStorage() {
        return this.dataStorage;
    }

    public Path getWorldPath(LevelResource resource) {
        return this.worldFolder.resolve(resource.id());
    }

    public void tickServer() {
        for (ServerLevel level : this.levels.values()) {
            level.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void saveAll() throws IOException {
        this.playerList.saveAll();
        for (ServerLevel level : this.levels.values()) {
            level.save();
        }
        this.dataStorage.saveAndJoin();
    }

    /** Saves everything, then lets every player leave. */
    public void stopServer() throws IOException {
        saveAll();
        this.playerList.removeAll();
    }
}
