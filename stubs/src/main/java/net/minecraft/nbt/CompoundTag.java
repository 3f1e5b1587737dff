// Stand-in of Minecraft's CompoundTag (the game can't be had here): named values, nested compounds.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class CompoundTag {
    public static final Codec<CompoundTag> CODEC = Codec.of(tag -> tag, tag -> (CompoundTag) tag);

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> keySet() {
        return this.values.keySet();
    }

    Object get(String key) {
        return this.values.get(key);
    }

    void putValue(String key, Object value) {
        this.values.put(key, value);
    }

    public void put(String key, CompoundTag tag) {
        this.values.put(key, tag);
    }

    public void putString(String key, String value) {
        this.values.put(key, value);
    }

    public void putInt(String key, int value) {
        this.values.put(key, value);
    }

    public void putDouble(String key, double value) {
        this.values.put(key, value);
    }

    public void putFloat(String key, float value) {
        this.values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.values.put(key, value);
    }

    public void remove(String key) {
        this.values.remove(key);
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        this.values.put(key, codec.encode(value));
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Object value = this.values.get(key);
        if (value == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(codec.decode(value));
        } catch (RuntimeException exception) {
            return Optional.empty();
        }
    }

    public Optional<CompoundTag> getCompound(String key) {
        return this.values.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public String getStringOr(String key, String fallback) {
        return this.values.get(key) instanceof String value ? value : fallback;
    }

    /**
     * This and the other typed getters return the fallback unless the stored value has exactly
     * that Java type; Minecraft's numeric getters convert any numeric tag, so getIntOr on a stored
     * double gives its int value there.
     */
    public int getIntOr(String key, int fallback) {
        return this.values.get(key) instanceof Integer value ? value : fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        return this.values.get(key) instanceof Double value ? value : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        return this.values.get(key) instanceof Float value ? value : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return this.values.get(key) instanceof Boolean value ? value : fallback;
    }

    /** Deep copy: nested compounds are copied too, the other values are immutable. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        this.values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(this.values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return this.values.entrySet().stream()
            .map(entry -> entry.getKey() + ":" + (entry.getValue() instanceof String text ? "\"" + text + "\"" : entry.getValue()))
            .collect(Collectors.joining(",", "{", "}"));
    }
}
