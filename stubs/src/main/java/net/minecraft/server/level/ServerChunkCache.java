// Stand-in of Minecraft's ServerChunkCache (the game can't be had here): the tickets that keep chunks
// loaded and entity-ticking. A ticket of radius r holds the chunks within r - 2 of its own chunk
// and lapses after its type's timeout unless it is added again.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<Ticket, Long> tickets = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        this.tickets.put(new Ticket(type, pos, radius), this.level.getGameTime() + type.timeout());
    }

    /** Drops the tickets that lapsed by gameTime and adds the chunks the others hold to held. */
    void collectHeldChunks(long gameTime, Set<ChunkPos> held) {
        this.tickets.values().removeIf(expiry -> expiry < gameTime);
        this.tickets.keySet().forEach(ticket -> addSquare(held, ticket.pos(), ticket.radius() - 2));
    }

    static void addSquare(Set<ChunkPos> chunks, ChunkPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                chunks.add(new ChunkPos(center.x() + dx, center.z() + dz));
            }
        }
    }

    private record Ticket(TicketType type, ChunkPos pos, int radius) {
    }
}
