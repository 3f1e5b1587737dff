/*
 * Mod entry point: on initialization it loads the entity registration, then hooks an end-of-tick
 * callback that processes pending retrieves every server tick through the rod state obtained from
 * the overworld.
 */
package com.alverex.multiremoterods;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MultiRemoteRods implements ModInitializer {
    public static final String MOD_ID = "multiremoterods";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Loading ModEntities registers the persistent bobber type on both sides.
        ModEntities.register();
        ServerTickEvents.END_SERVER_TICK.register(server ->
                RemoteRodState.get(server.overworld()).processPendingRetrieves(server));
        LOGGER.info("Multi Remote Rods 0.1.41+mc26.3 loaded: universal temporary 3x3 mechanism ticking is enabled.");
    }
}
