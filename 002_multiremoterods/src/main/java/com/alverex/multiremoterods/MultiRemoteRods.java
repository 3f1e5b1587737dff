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
        // The state is fetched through the overworld, so every world shares one pending queue,
        // drained once at the end of each server tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> RemoteRodState.get(server.method_30002())
            .processPendingRetrieves(server));
        LOGGER.info("Multi Remote Rods 0.1.30-rc3 loaded: universal temporary 3x3 mechanism ticking is enabled.");
    }
}
