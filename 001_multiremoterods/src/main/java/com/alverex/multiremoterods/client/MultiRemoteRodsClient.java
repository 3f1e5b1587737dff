/*
 * Runs at client start-up and registers the vanilla fishing hook renderer for the mod's persistent
 * bobber entity type. It does this by writing directly into the renderer factory map exposed
 * through an accessor.
 */
package com.alverex.multiremoterods.client;

import com.alverex.multiremoterods.ModEntities;
import com.alverex.multiremoterods.mixin.client.EntityRendererFactoriesAccessor;

import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.FishingHookRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.FishingHook;

public final class MultiRemoteRodsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        Map<EntityType<?>, EntityRendererProvider<?>> factories = EntityRendererFactoriesAccessor.multiremoterods$getRendererFactories();
        EntityRendererProvider<FishingHook> provider = FishingHookRenderer::new;
        // put replaces any provider already mapped to this entity type.
        factories.put(ModEntities.PERSISTENT_BOBBER, provider);
    }
}
