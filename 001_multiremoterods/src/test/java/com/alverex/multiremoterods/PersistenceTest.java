/*
 * Tests that a bobber outlives its chunk and the server. It is saved with its chunk and comes back
 * with owner and enchantment data after a restart. A delayed reel-in leaves it alone once the rod
 * is no longer selected. A request whose hook never appears ends after 100 ticks and keeps the
 * entry. A state file at the older path is read without its bad entries and written under
 * data/minecraft.
 */
package com.alverex.multiremoterods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {
    @TempDir
    Path world;

    /** Casts with the rod in slot 0, lets the hook land and walks far enough for its chunk to unload. */
    private static ItemStack castAndWalkAway(Host host, ServerPlayer player) {
        ItemStack rod = Host.giveRod(player, 0);
        rod.enchant(Enchantments.LURE, 2);
        rod.enchant(Enchantments.LUCK_OF_THE_SEA, 1);
        Host.use(player, 0);
        host.tick(20);
        // At x=200 the hook's chunk at the origin unloads within 2 ticks, and the check makes that
        // a precondition for every caller.
        player.setPos(200.0D, 64.0D, 0.0D);
        host.tick(2);
        assertNull(host.hookOf(rod));
        return rod;
    }

    @Test
    void bobberIsSavedWithItsChunkAndComesBackAfterARestart() throws Exception {
        Host host = new Host(this.world);
        ItemStack rod = castAndWalkAway(host, host.join("Player"));
        host.restart();
        ServerPlayer player = host.player("Player");
        player.setPos(0.5D, 64.0D, 0.5D);
        host.tick(1);

        // Looks the hook up through the stack now in slot 0 of the player on the new server. The
        // old rod object carries the same rod UUID, which is why hasEntry(rod) below still works.
        FishingHook hook = host.hookOf(player.getSlot(0));
        assertNotNull(hook);
        assertEquals(player.getUUID(), RemoteBobberData.of(hook).multiremoterods$getOwnerUuid().orElseThrow());
        assertEquals(player, hook.getOwner());
        CompoundTag remote = hook.save().getCompoundOrEmpty("multiremoterods");
        assertEquals(1, remote.getIntOr("luck", -1));
        assertEquals(200, remote.getIntOr("lure_ticks", -1));
        assertTrue(host.hasEntry(rod));
    }

    @Test
    void delayedRetrieveLeavesTheBobberWhenTheRodIsNoLongerInHand() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack rod = castAndWalkAway(host, player);
        Host.use(player, 0);
        // The use has started a delayed reel-in of the unloaded hook. Switching to slot 3 before
        // it completes must leave the hook, the entry and the rod's durability untouched.
        player.setSelectedSlot(3);
        host.tick(3);

        FishingHook hook = host.hookOf(rod);
        assertTrue(hook.isAlive());
        assertTrue(host.hasEntry(rod));
        assertEquals(0, rod.getDamageValue());
        Host.use(player, 0);
        assertTrue(hook.isRemoved());
        assertFalse(host.hasEntry(rod));
    }

    @Test
    void aBobberThatNeverAppearsTimesOutAfter100TicksAndKeepsTheEntry() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack rod = castAndWalkAway(host, player);
        ServerLevel overworld = host.server.overworld();
        // Loading chunk (0, 0) brings the hook back so that it can be killed. This leaves the
        // entry pointing at a bobber that will never appear.
        overworld.getChunk(0, 0);
        host.hookOf(rod).kill(overworld);

        Host.use(player, 0);
        host.tick(99);
        assertTrue(overworld.areEntitiesActuallyLoadedAndTicking(new ChunkPos(0, 0)));
        // The request is gone after its 100th tick, so nothing renews the area's tickets.
        host.tick(42);
        // 141 ticks after the use the area is no longer loaded and ticking. The entry stays
        // although its bobber is gone.
        assertFalse(overworld.areEntitiesActuallyLoadedAndTicking(new ChunkPos(0, 0)));
        assertTrue(host.hasEntry(rod));
    }

    @Test
    void legacyStateIsImportedWithoutItsBadEntriesAndSurvivesARestart() throws Exception {
        UUID good = UUID.randomUUID();
        UUID missingBobber = UUID.randomUUID();
        CompoundTag entries = new CompoundTag();
        CompoundTag entry = new CompoundTag();
        // The file nests entries under data and then entries. There is one good entry with a
        // bobber UUID, the Nether and x 12.5, a copy of it under a key that is not a UUID, and an
        // entry with no bobber.
        entry.store("bobber", UUIDUtil.AUTHLIB_CODEC, UUID.randomUUID());
        entry.putString("dimension", "minecraft:the_nether");
        entry.putDouble("x", 12.5D);
        entries.put(good.toString(), entry);
        entries.put("not-a-uuid", entry.copy());
        entries.put(missingBobber.toString(), new CompoundTag());
        CompoundTag data = new CompoundTag();
        data.put("entries", entries);
        CompoundTag wrapper = new CompoundTag();
        wrapper.put("data", data);
        NbtIo.writeCompressed(wrapper, this.world.resolve("data/multiremoterods_state.dat"));

        Host host = new Host(this.world);
        host.join("Player");
        // The end-of-tick handler is the first use of the state.
        host.tick(1);
        // The restart saves the imported state and loads it again, so the checks see what survived
        // that round trip.
        host.restart();

        assertTrue(Files.isRegularFile(this.world.resolve("data/minecraft/multiremoterods_state.dat")));
        RemoteRodState.Entry loaded = host.state().getEntry(null, good).orElseThrow();
        assertEquals("minecraft:the_nether", loaded.dimension);
        assertEquals(12.5D, loaded.x);
        // The entry without a bobber was dropped on import.
        assertTrue(host.state().getEntry(null, missingBobber).isEmpty());
    }
}
