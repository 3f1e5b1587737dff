// Stand-in of Minecraft's ServerPlayer (the game can't be had here): a player on the server.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;

/**
 * Built from a bare UUID and name; Minecraft's ServerPlayer takes a GameProfile and client
 * information.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final String name;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(EntityTypes.PLAYER, level);
        this.server = server;
        this.name = name;
        setUUID(uuid);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public String getScoreboardName() {
        return this.name;
    }

    public void teleportTo(ServerLevel target, double x, double y, double z) {
        if (target != level()) {
            level().onEntityRemoved(this);
            target.addFreshEntity(this);
        }
        setPos(x, y, z);
    }
}
