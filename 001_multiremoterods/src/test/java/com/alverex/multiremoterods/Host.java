/*
 * Test harness shared by the test classes. A Host runs the mod's main entrypoints, then a server
 * on the given world folder. Its helpers join players, tick, give and use rods, and find hooks and
 * saved entries by rod UUID. Players get the offline UUID derived from their name, so joining
 * again under a name acts as the same returning player.
 */
package com.alverex.multiremoterods;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.FabricLoader;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The stand-in game with the mod loaded, as the console runs it: a server and its players. */
final class Host {
    /**
     * Not final because restart swaps in a new server. Player objects fetched earlier belong to
     * the old one, and player(name) returns the current one.
     */
    MinecraftServer server;
    private final Path world;

    Host(Path world) {
        // invokeEntrypoints runs each key once per process, so later Hosts reuse the registrations
        // made by the first.
        FabricLoader.invokeEntrypoints("main");
        this.world = world;
        this.server = new MinecraftServer(world);
    }

    ServerPlayer join(String name) {
        return this.server.getPlayerList().placeNewPlayer(name, UUIDUtil.createOfflinePlayerUUID(name));
    }

    ServerPlayer player(String name) {
        return this.server.getPlayerList().getPlayer(UUIDUtil.createOfflinePlayerUUID(name));
    }

    /** Saves and stops the server, starts a new one on the same world and lets the players rejoin. */
    void restart() throws Exception {
        // Names are read before the old server stops. The new server gets them back through join,
        // in the same order.
        List<String> online = this.server.getPlayerList().getPlayers().stream().map(ServerPlayer::getScoreboardName).toList();
        this.server.stopServer();
        this.server = new MinecraftServer(this.world);
        online.forEach(this::join);
    }

    void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            this.server.tickServer();
        }
    }

    static ItemStack giveRod(ServerPlayer player, int slot) {
        ItemStack rod = new ItemStack(Items.FISHING_ROD);
        player.setSlot(slot, rod);
        return rod;
    }

    /** Gives the player a rod in the slot, casts it and lets the hook land. */
    ItemStack castLanded(ServerPlayer player, int slot) {
        ItemStack rod = giveRod(player, slot);
        use(player, slot);
        tick(20);
        return rod;
    }

    static void use(ServerPlayer player, int slot) {
        // The slot is selected first so that the main hand holds that rod, because use always acts
        // with the main hand.
        player.setSelectedSlot(slot);
        player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    List<FishingHook> hooks() {
        List<FishingHook> hooks = new ArrayList<>();
        // Scans every level but only its loaded entities, so a hook in an unloaded chunk counts as
        // absent. Tests rely on that to see unloading.
        for (ServerLevel level : this.server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof FishingHook hook) {
                    hooks.add(hook);
                }
            }
        }
        return hooks;
    }

    FishingHook hookOf(ItemStack rod) {
        // Throws if the rod has no UUID yet. Otherwise returns the first hook whose stored rod
        // UUID matches, or null.
        UUID rodUuid = RemoteRodNbt.getRodUuid(rod).orElseThrow();
        return hooks().stream()
            .filter(hook -> RemoteBobberData.of(hook).multiremoterods$getRodUuid().filter(rodUuid::equals).isPresent())
            .findFirst().orElse(null);
    }

    RemoteRodState state() {
        return RemoteRodState.get(this.server.overworld());
    }

    boolean hasEntry(ItemStack rod) {
        return state().getEntry(null, RemoteRodNbt.getRodUuid(rod).orElseThrow()).isPresent();
    }
}
