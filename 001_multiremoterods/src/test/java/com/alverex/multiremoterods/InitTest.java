/*
 * Checks start-up: building the first Host runs the main entrypoint, which prints its loaded line
 * and registers the persistent bobber type. A renderer for that type exists only after the client
 * entrypoint has run.
 */
package com.alverex.multiremoterods;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.fabricmc.loader.FabricLoader;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.FishingHookRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alone in its class, so that its test process starts the game for the first time. */
class InitTest {
    @TempDir
    Path world;

    @Test
    void mainInitializerLogsItsLineAndRegistersThePersistentTypeAndClientInitializerItsRenderer() {
        // Output is captured while the Host is built because the main entrypoint prints during
        // that constructor.
        String loaded = ClientSideTest.log(() -> new Host(this.world));
        assertTrue(loaded.contains("Multi Remote Rods 0.1.41+mc26.3 loaded: universal temporary 3x3 mechanism ticking is enabled."));
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("multiremoterods", "persistent_fishing_bobber"));
        assertNotNull(type);
        // No renderer exists yet, so it is the client entrypoint, not the main one, that registers
        // the FishingHookRenderer.
        assertNull(EntityRenderers.createRenderer(type, new EntityRendererProvider.Context()));
        FabricLoader.invokeEntrypoints("client");
        assertInstanceOf(FishingHookRenderer.class, EntityRenderers.createRenderer(type, new EntityRendererProvider.Context()));
    }
}
