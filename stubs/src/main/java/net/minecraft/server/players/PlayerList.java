// Stand-in of Minecraft's PlayerList (the game can't be had here): the players online, and each
// player's data in <world>/playerdata while it is away.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return this.players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return this.players.stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /** A player joins as a new object, where its saved data left it, or at the world spawn. */
    public ServerPlayer placeNewPlayer(String name, UUID uuid) {
        Path file = file(uuid);
        CompoundTag data = null;
        ServerLevel level = this.server.overworld();
        try {
            if (Files.isRegularFile(file)) {
                data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                // A dimension with no level here gives null and the join fails later; Minecraft's
                // PlayerList falls back to the overworld with a warning.
                level = this.server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(data.getStringOr("Dimension", "minecraft:overworld"))));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        ServerPlayer player = new ServerPlayer(this.server, level, uuid, name);
        if (data != null) {
            player.load(data);
        } else {
            player.setPos(0.5D, Level.GROUND_Y, 0.5D);
        }
        this.players.add(player);
        level.addNewPlayer(player);
        return player;
    }

    public void remove(ServerPlayer player) {
        save(player);
        this.players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    public void removeAll() {
        List.copyOf(this.players).forEach(this::remove);
    }

    /** The dead player comes back as a new object at the world spawn, keeping its inventory. */
    public ServerPlayer respawn(ServerPlayer dead) {
        ServerPlayer player = new ServerPlayer(this.server, this.server.overworld(), dead.getUUID(), dead.getScoreboardName());
        // The whole saved tag carries over to the new player; Minecraft restores the inventory on
        // respawn only when keepInventory is on or the player comes back from the end.
        player.load(dead.save());
        player.setPos(0.5D, Level.GROUND_Y, 0.5D);
        this.players.set(this.players.indexOf(dead), player);
        this.server.overworld().addRespawnedPlayer(player);
        return player;
    }

    public void saveAll() {
        this.players.forEach(this::save);
    }

    private void save(ServerPlayer player) {
        CompoundTag data = player.save();
        data.putString("Dimension", player.level().dimension().identifier().toString());
        try {
            NbtIo.writeCompressed(data, file(player.getUUID()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private Path file(UUID uuid) {
        return this.server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(uuid + ".dat");
    }
}
