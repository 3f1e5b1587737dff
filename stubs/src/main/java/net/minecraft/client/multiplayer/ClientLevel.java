// Stand-in of Minecraft's ClientLevel (the game can't be had here): the client's copy of one
// dimension. sync() plays the spawn packets of the server's new entities (players first), the
// way the game's client does, moves the entities it knows and removes what is gone on the server.
package net.minecraft.client.multiplayer;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Server entity id to the entity the client made of its packet, kept even if it dropped itself. */
    private final Map<Integer, Entity> tracked = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    public void sync(ServerLevel server) {
        List<Entity> entities = server.getAllEntities().stream()
            .sorted(Comparator.comparing(entity -> !(entity instanceof Player)))
            .toList();
        for (Entity entity : entities) {
            if (!this.tracked.containsKey(entity.getId())) {
                ClientboundAddEntityPacket packet = (ClientboundAddEntityPacket) entity.getAddEntityPacket(new ServerEntity(server, entity));
                Entity copy = packet.getType().create(this);
                copy.recreateFromPacket(packet);
                this.tracked.put(entity.getId(), copy);
                if (!copy.isRemoved()) {
                    addFreshEntity(copy);
                }
            } else {
                this.tracked.get(entity.getId()).setPos(entity.getX(), entity.getY(), entity.getZ());
            }
        }
        Set<Integer> present = entities.stream().map(Entity::getId).collect(Collectors.toSet());
        this.tracked.keySet().removeIf(id -> {
            if (present.contains(id)) {
                return false;
            }
            Entity copy = this.tracked.get(id);
            if (!copy.isRemoved()) {
                copy.discard();
            }
            return true;
        });
    }
}
