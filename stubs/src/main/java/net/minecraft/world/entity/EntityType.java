// Stand-in of Minecraft's EntityType (the game can't be had here): makes its entities, tells whether
// they are saved with their chunk, and loads them back from a save.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final Holder.Reference<EntityType<?>> builtInRegistryHolder = BuiltInRegistries.ENTITY_TYPE.createIntrusiveHolder(this);
    private final EntityFactory<T> factory;
    private final boolean serialize;
    private final float width;
    private final float height;

    private EntityType(EntityFactory<T> factory, boolean serialize, float width, float height) {
        this.factory = factory;
        this.serialize = serialize;
        this.width = width;
        this.height = height;
    }

    public boolean canSerialize() {
        return this.serialize;
    }

    public T create(Level level) {
        return this.factory.create(this, level);
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    /** Recreates a saved entity through its registered type; null when the type is unknown. */
    public static Entity loadEntity(CompoundTag tag, Level level) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(tag.getStringOr("id", "minecraft:air")));
        if (type == null) {
            return null;
        }
        Entity entity = type.create(level);
        entity.load(tag);
        return entity;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private boolean serialize = true;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        /** The stand-in's client knows every entity of its dimension, so the range is not used. */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        /** The stand-in syncs every entity after each tick, so the interval is not used. */
        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this.factory, this.serialize, this.width, this.height);
        }
    }
}
