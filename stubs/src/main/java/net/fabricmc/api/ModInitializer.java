// Stand-in of Fabric Loader's ModInitializer (Fabric can't be had here): a mod's "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
