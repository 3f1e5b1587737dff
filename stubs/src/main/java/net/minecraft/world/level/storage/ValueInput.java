// Stand-in of Minecraft's ValueInput (the game can't be had here): reads an entity's fields from a tag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * A final class over one tag, whereas the game's ValueInput is an interface.
 */
public final class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public Optional<ValueInput> child(String key) {
        return this.tag.getCompound(key).map(ValueInput::new);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return this.tag.read(key, codec);
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return this.tag.getCompoundOrEmpty(key);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return this.tag.getBooleanOr(key, fallback);
    }

    public int getIntOr(String key, int fallback) {
        return this.tag.getIntOr(key, fallback);
    }
}
