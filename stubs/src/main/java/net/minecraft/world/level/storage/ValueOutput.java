// Stand-in of Minecraft's ValueOutput (the game can't be had here): writes an entity's fields into a tag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

/**
 * A final class writing into one tag, whereas the game's ValueOutput is an interface.
 */
public final class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        this.tag.put(key, child);
        return new ValueOutput(child);
    }

    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) {
            this.tag.store(key, codec, value);
        }
    }

    public void store(String key, CompoundTag value) {
        this.tag.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.tag.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        this.tag.putInt(key, value);
    }
}
