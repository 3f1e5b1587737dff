// Stand-in of Minecraft's ServerEntity (the game can't be had here): the server's tracker of one
// entity for its clients.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public record ServerEntity(ServerLevel level, Entity entity) {
}
