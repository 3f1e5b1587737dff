/*
 * Exposes the registry's map of unregistered intrusive holders for both reading and replacing,
 * through Mixin-generated accessors on the same field.
 */
package com.alverex.multiremoterods.mixin;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MappedRegistry.class)
public interface SimpleRegistryAccessor<T> {
    @Accessor("unregisteredIntrusiveHolders")
    Map<T, Holder.Reference<T>> multiremoterods$getIntrusiveValueToEntry();

    /**
     * Replaces the whole map reference rather than editing its entries.
     */
    @Accessor("unregisteredIntrusiveHolders")
    void multiremoterods$setIntrusiveValueToEntry(Map<T, Holder.Reference<T>> map);
}
