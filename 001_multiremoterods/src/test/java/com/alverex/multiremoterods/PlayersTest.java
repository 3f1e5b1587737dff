/*
 * Tests how bobbers follow their owner across player objects and end with their rod. After
 * quitting and rejoining, dying and respawning, or unloading while the owner was away, each hook
 * must name the new ServerPlayer and be reeled in by it. Owner resolution is checked step by step
 * on one hook. A dropped rod that is destroyed or despawns removes its hook and entry, while other
 * dropped items change nothing.
 */
package com.alverex.multiremoterods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayersTest {
    @TempDir
    Path world;

    private static UUID storedOwner(FishingHook hook) {
        // orElseThrow fails the test when the hook has no stored owner.
        return RemoteBobberData.of(hook).multiremoterods$getOwnerUuid().orElseThrow();
    }

    private static ItemEntity drop(ServerPlayer player, ItemStack stack) {
        ItemEntity item = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack);
        player.level().addFreshEntity(item);
        return item;
    }

    /** Two rods cast and landed; the second player object must then reel each in. */
    private static void assertBothRebound(Host host, ServerPlayer newPlayer, ItemStack first, ItemStack second) {
        FishingHook firstHook = host.hookOf(first);
        FishingHook secondHook = host.hookOf(second);
        assertSame(newPlayer, firstHook.getOwner());
        assertSame(newPlayer, secondHook.getOwner());
        // Using slot 0 must remove only the first hook, so each rod still reels in its own.
        Host.use(newPlayer, 0);
        assertTrue(firstHook.isRemoved());
        assertTrue(secondHook.isAlive());
        Host.use(newPlayer, 1);
        assertTrue(secondHook.isRemoved());
    }

    @Test
    void quitAndJoinReattachEveryBobberToTheNewPlayerObject() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack first = host.castLanded(player, 0);
        ItemStack second = host.castLanded(player, 1);

        // Another player's join leaves them with their owner.
        host.join("Steve");
        assertSame(player, host.hookOf(first).getOwner());
        // After the quit the old object holds no hook, yet both hooks remain to be rebound to the
        // new object below.
        host.server.getPlayerList().remove(player);
        assertNull(player.fishing);
        assertBothRebound(host, host.join("Player"), first, second);
    }

    @Test
    void deathAndRespawnReattachEveryBobberToTheNewPlayerObject() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack first = host.castLanded(player, 0);
        ItemStack second = host.castLanded(player, 1);

        // Death clears the old object's hook as quitting does. respawn returns the new object,
        // which must own both hooks.
        player.kill(player.level());
        assertNull(player.fishing);
        assertBothRebound(host, host.server.getPlayerList().respawn(player), first, second);
    }

    @Test
    void bobbersUnloadedWhileTheOwnerWasAwayRebindOnTheirTick() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack rod = host.castLanded(player, 0);
        // With the owner gone and nobody near, two ticks unload the hook's chunk. After the
        // rejoin, one tick loads it, and the hook rebinds on its own tick.
        host.server.getPlayerList().remove(player);
        host.tick(2);
        assertNull(host.hookOf(rod));

        ServerPlayer back = host.join("Player");
        host.tick(1);
        assertSame(back, host.hookOf(rod).getOwner());
    }

    @Test
    void ownerIsTheCurrentOneThenTheSavedOneThenWithNoneSavedTheSoleOnlinePlayerElseTheTickIsSkipped() {
        Host host = new Host(this.world);
        ServerPlayer alex = host.join("Alex");
        ServerPlayer steve = host.join("Steve");
        ServerPlayer bob = host.join("Bob");
        ItemStack rod = Host.giveRod(alex, 0);
        Host.use(alex, 0);
        FishingHook hook = host.hookOf(rod);

        // A live current owner is kept even when another player's UUID is stored.
        RemoteBobberData.of(hook).multiremoterods$setRemoteData(steve.getUUID(), RemoteRodNbt.getRodUuid(rod).orElseThrow());
        host.tick(1);
        assertSame(alex, hook.getOwner());
        RemoteBobberData.of(hook).multiremoterods$setRemoteData(alex.getUUID(), RemoteRodNbt.getRodUuid(rod).orElseThrow());

        // The saved owner is offline: nobody is adopted, not even the one player left online.
        host.server.getPlayerList().remove(alex);
        host.server.getPlayerList().remove(bob);
        host.tick(1);
        assertEquals(alex.getUUID(), storedOwner(hook));

        // No owner saved and one player online: the hook adopts it.
        RemoteBobberData.of(hook).multiremoterods$setRemoteData(null, RemoteRodNbt.getRodUuid(rod).orElseThrow());
        host.tick(1);
        assertSame(steve, hook.getOwner());
        assertEquals(steve.getUUID(), storedOwner(hook));

        // Nobody online: the held hook's tick is skipped and it stays.
        ServerLevel level = host.server.overworld();
        host.server.getPlayerList().remove(steve);
        // An ender pearl ticket of radius 2 keeps the hook's chunk loaded and ticking with nobody
        // online. The hook staying alive therefore shows a skipped tick, not an idle chunk.
        level.getChunkSource().addTicketWithRadius(TicketType.ENDER_PEARL, hook.chunkPosition(), 2);
        host.tick(3);
        assertTrue(level.areEntitiesActuallyLoadedAndTicking(hook.chunkPosition()));
        assertTrue(hook.isAlive());
        // The owner is still the steve object removed above, since nobody else could be adopted.
        assertSame(steve, hook.getOwner());
    }

    @Test
    void droppedRodDestroyedByDamageTakesItsBobberAndEntry() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack rod = host.castLanded(player, 0);
        FishingHook hook = host.hookOf(rod);

        ItemEntity item = drop(player, rod);
        // A hit of 4 leaves the dropped rod intact and its hook alive. The second hit of 10
        // destroys the rod, and with it the hook and the rod's entry.
        item.hurtServer(player.level(), new DamageSource("generic"), 4.0F);
        assertTrue(hook.isAlive());
        item.hurtServer(player.level(), new DamageSource("generic"), 10.0F);
        assertTrue(hook.isRemoved());
        assertFalse(host.hasEntry(rod));
    }

    @Test
    void despawnedRodTakesItsBobberEvenFromAnUnloadedChunk() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack rod = host.castLanded(player, 0);
        // The hook's chunk is unloaded first, so the despawn below must reach a hook that is not
        // in memory.
        player.setPos(200.0D, 64.0D, 0.0D);
        host.tick(2);
        assertFalse(host.server.overworld().isLoaded(new ChunkPos(0, 0)));

        drop(player, rod);
        // 6000 ticks is the age at which item entities despawn. The entry is gone after it, and
        // the hook is not found even once its chunk loads again.
        host.tick(6000);
        assertFalse(host.hasEntry(rod));
        player.setPos(0.5D, 64.0D, 0.5D);
        host.tick(2);
        assertNull(host.hookOf(rod));
    }

    @Test
    void pickedUpRodsStickAndRodsWithoutUuidTouchNothing() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack rod = host.castLanded(player, 0);

        // The rod's item entity is discarded rather than destroyed or despawned, and a stick and a
        // rod that never got a UUID are destroyed. None of this may touch the cast rod's hook or
        // entry.
        drop(player, rod).discard();
        ItemEntity stick = drop(player, new ItemStack(Items.STICK));
        ItemEntity plainRod = drop(player, new ItemStack(Items.FISHING_ROD));
        stick.hurtServer(player.level(), new DamageSource("generic"), 10.0F);
        plainRod.hurtServer(player.level(), new DamageSource("generic"), 10.0F);
        host.tick(6000);

        assertNotNull(host.hookOf(rod));
        assertTrue(host.hasEntry(rod));
    }
}
