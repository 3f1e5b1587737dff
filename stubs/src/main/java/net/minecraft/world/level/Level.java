// Stand-in of Minecraft's Level (the game can't be had here): a dimension's entities and blocks.
// The stand-in world is flat: stone below y 64 and air above, unless a block was set.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    public static final int GROUND_Y = 64;

    private final ResourceKey<Level> dimension;
    private final RandomSource random = new RandomSource();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    /** False when an entity with the same UUID is already in this level. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        return this.entities.putIfAbsent(entity.getUUID(), entity) == null;
    }

    public void onEntityRemoved(Entity entity) {
        this.entities.remove(entity.getUUID(), entity);
    }

    public Entity getEntity(int id) {
        return this.entities.values().stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    public Entity getEntity(UUID uuid) {
        return this.entities.get(uuid);
    }

    /** A copy, so callers may add and remove entities while they go through it. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(this.entities.values());
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        return this.entities.values().stream()
            .filter(entity -> entity != except && entity.getBoundingBox().intersects(area) && predicate.test(entity))
            .toList();
    }

    public BlockState getBlockState(BlockPos pos) {
        return this.blocks.getOrDefault(pos, (pos.y() < GROUND_Y ? Blocks.STONE : Blocks.AIR).defaultBlockState());
    }

    /**
     * The flags are ignored and every set succeeds, while in the game they steer updates and a set
     * can fail.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        this.blocks.put(pos, state);
        return true;
    }

    /**
     * The game sends or plays the sound, but this stub only prints a line.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.printf(Locale.ROOT, "[sound] %s at (%.1f, %.1f, %.1f) in %s, volume %.1f, pitch %.2f%n",
            sound.location(), x, y, z, this.dimension.identifier(), volume, pitch);
    }
}
