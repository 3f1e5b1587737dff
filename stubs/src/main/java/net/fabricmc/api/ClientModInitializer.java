// Stand-in of Fabric Loader's ClientModInitializer (Fabric can't be had here): a mod's "client" entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
