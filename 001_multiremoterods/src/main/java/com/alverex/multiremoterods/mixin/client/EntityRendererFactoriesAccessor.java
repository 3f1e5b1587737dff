/*
 * Gives static read access to the client's table that maps entity types to renderer providers, so
 * other code can inspect or look up registered renderers.
 */
package com.alverex.multiremoterods.mixin.client;

import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EntityRenderers.class)
public interface EntityRendererFactoriesAccessor {
    @Accessor("PROVIDERS")
    static Map<EntityType<?>, EntityRendererProvider<?>> multiremoterods$getRendererFactories() {
        // Mixin replaces this body with the field getter, so the throw only fires if the accessor
        // was never applied.
        throw new AssertionError();
    }
}
