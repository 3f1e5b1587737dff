/*
 * Checks casting and reeling with several rods at once. Each test builds a fresh Host on a
 * temporary world, gives one player rods in hotbar slots and uses them, then looks at the hooks,
 * the saved entries, the rods' wear and the use count. Hooks and entries are found through the
 * UUID a rod carries once it has been used, so hookOf and hasEntry are only asked about used rods.
 */
package com.alverex.multiremoterods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CastAndReelTest {
    @TempDir
    Path world;

    @Test
    void eachRodCastsItsOwnPersistentBobber() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack first = Host.giveRod(player, 0);
        first.enchant(Enchantments.LURE, 2);
        first.enchant(Enchantments.LUCK_OF_THE_SEA, 1);
        Host.use(player, 0);

        FishingHook hook = host.hookOf(first);
        assertNotNull(hook);
        assertTrue(host.hasEntry(first));
        assertEquals(1, player.getStats().get("minecraft.used:minecraft:fishing_rod"));
        CompoundTag remote = hook.save().getCompoundOrEmpty("multiremoterods");
        assertEquals(1, remote.getIntOr("luck", -1));
        assertEquals(200, remote.getIntOr("lure_ticks", -1));

        ItemStack second = Host.giveRod(player, 1);
        ItemStack third = Host.giveRod(player, 2);
        Host.use(player, 1);
        Host.use(player, 2);
        assertEquals(3, host.hooks().size());
        assertTrue(hook.isAlive());
        assertNotNull(host.hookOf(second));
        assertNotNull(host.hookOf(third));
    }

    @Test
    void bobberStaysWhenThePlayerWalksAwayOrSelectsAnotherSlot() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack rod = Host.giveRod(player, 0);
        Host.use(player, 0);
        // Selecting another slot and then standing 40 blocks away, beyond the 32 at which a
        // vanilla hook removes itself, are both kept up for 25 ticks, and the hook must survive
        // them.
        player.setSelectedSlot(5);
        host.tick(20);
        player.setPos(40.0D, 64.0D, 0.0D);
        host.tick(5);
        assertTrue(host.hookOf(rod).isAlive());
    }

    @Test
    void usingTheRodAgainReelsInOnlyItsBobberFromAnotherDimension() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack first = host.castLanded(player, 0);
        ItemStack second = host.castLanded(player, 1);
        FishingHook hook = host.hookOf(first);

        // Both hooks stay in the overworld while the player goes to the Nether. The use below is
        // the third use after the two casts, which is why the statistic reaches 3.
        player.teleportTo(host.server.getLevel(Level.NETHER), 0.5D, 64.0D, 0.5D);
        Host.use(player, 0);

        assertTrue(hook.isRemoved());
        assertNull(host.hookOf(first));
        assertEquals(1, first.getDamageValue());
        assertFalse(host.hasEntry(first));
        assertNotNull(host.hookOf(second));
        assertTrue(host.hasEntry(second));
        assertEquals(3, player.getStats().get("minecraft.used:minecraft:fishing_rod"));
    }

    @Test
    void reelInOfABobberWhoseAreaIsNotTickingWaitsForTwoTickingTicks() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack rod = host.castLanded(player, 0);
        // At x=200 the hook's chunk unloads within 2 ticks, so hookOf finds nothing among the
        // loaded entities.
        player.setPos(200.0D, 64.0D, 0.0D);
        host.tick(2);
        assertNull(host.hookOf(rod));

        Host.use(player, 0);
        // The use brings the hook back into the level at once. It is removed, and the rod damaged,
        // only on the second of the following ticks.
        FishingHook hook = host.hookOf(rod);
        assertNotNull(hook);
        host.tick(1);
        assertTrue(hook.isAlive());
        host.tick(1);
        assertTrue(hook.isRemoved());
        assertFalse(host.hasEntry(rod));
        assertEquals(1, rod.getDamageValue());
    }
}
