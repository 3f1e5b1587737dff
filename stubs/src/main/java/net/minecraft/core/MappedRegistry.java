// Stand-in of Minecraft's MappedRegistry (the game can't be had here): ids to values and back;
// an intrusive registry keeps the holders its values made until they are registered.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();
    private Map<T, Holder.Reference<T>> unregisteredIntrusiveHolders;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, boolean intrusiveHolders) {
        if (intrusiveHolders) {
            this.unregisteredIntrusiveHolders = new IdentityHashMap<>();
        }
    }

    /**
     * On a registry made without intrusive holders this throws NullPointerException, where the
     * game throws IllegalStateException.
     */
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        return this.unregisteredIntrusiveHolders.computeIfAbsent(value, Holder.Reference::new);
    }

    public void register(ResourceKey<T> key, T value) {
        if (this.byId.containsKey(key.identifier())) {
            throw new IllegalStateException("Duplicate registration of " + key.identifier());
        }
        this.byId.put(key.identifier(), value);
        this.keys.put(value, key.identifier());
        if (this.unregisteredIntrusiveHolders != null) {
            this.unregisteredIntrusiveHolders.remove(value);
        }
    }

    @Override
    public Identifier getKey(T value) {
        return this.keys.get(value);
    }

    @Override
    public T getValue(Identifier identifier) {
        return this.byId.get(identifier);
    }
}
