/*
 * Tests the mod's own bobber type and how hooks reach clients. A bobber cast directly is saved,
 * reloaded and rebound to its returning owner, and the spawn packet names the owner who is now
 * online. Client levels synced from the overworld get hooks with or without an owner, and the
 * diagnostic dump prints a rod's saved context. The log helper captures standard output so that
 * tests can check the printed lines.
 */
package com.alverex.multiremoterods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alverex.multiremoterods.entity.PersistentFishingBobberEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientSideTest {
    @TempDir
    Path world;

    /** What the stand-in host and the mod log (to standard output) while the action runs. */
    static String log(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so an action that throws does not leave later tests printing
            // into this buffer.
            System.setOut(console);
        }
        return log.toString();
    }

    @Test
    void persistentBobberFollowsItsOwnerSavesAsItselfAndIsReeledInByItsRod() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ServerLevel level = player.level();
        ItemStack rod = Host.giveRod(player, 0);
        // Gives the rod its UUID up front, because the hook below is cast directly rather than
        // through a use of the rod.
        UUID rodUuid = RemoteRodNbt.getOrCreateRodUuid(rod);
        PersistentFishingBobberEntity hook = PersistentFishingBobberEntity.cast(player, level, player.getUUID(), rodUuid);
        // cast places the hook at the owner's eye height and sends it off at 0.6 along z. The
        // delta is there because the speed is a computed double.
        assertEquals(player.getEyeY(), hook.getY());
        assertEquals(0.6D, hook.getDeltaMovement().z, 1.0E-9D);
        assertEquals(rodUuid, RemoteBobberData.of(hook).multiremoterods$getRodUuid().orElseThrow());
        level.addFreshEntity(hook);

        // Removing the player and ticking twice lets the hook's chunk unload with the hook saved
        // in it. After the rejoin, one tick brings the hook back.
        host.server.getPlayerList().remove(player);
        host.tick(2);
        ServerPlayer back = host.join("Player");
        host.tick(1);
        FishingHook reloaded = host.hookOf(rod);
        assertInstanceOf(PersistentFishingBobberEntity.class, reloaded);
        assertSame(back, reloaded.getOwner());

        // Even with the removed player object set as owner, the spawn packet carries the entity ID
        // of back, the player now online under that UUID.
        reloaded.setOwner(player);
        ClientboundAddEntityPacket packet = (ClientboundAddEntityPacket) reloaded.getAddEntityPacket(new ServerEntity(level, reloaded));
        assertEquals(back.getId(), packet.getData());
        Host.use(back, 0);
        assertTrue(reloaded.isRemoved());
    }

    @Test
    void clientSpawnsAHookWithoutAnOwnerWhenTheOwnerIsNotThere() {
        Host host = new Host(this.world);
        host.join("Player");
        ServerPlayer alex = host.join("Alex");
        Host.giveRod(alex, 0);
        Host.use(alex, 0);
        ServerLevel overworld = host.server.overworld();
        // This second hook is cast with a random rod UUID. The client then sees Player, Alex and
        // two hooks, 4 entities, and each hook has an owner.
        PersistentFishingBobberEntity persistent = PersistentFishingBobberEntity.cast(alex, overworld, alex.getUUID(), UUID.randomUUID());
        overworld.addFreshEntity(persistent);

        ClientLevel client = new ClientLevel(Level.OVERWORLD);
        client.sync(overworld);
        assertEquals(4, client.getAllEntities().size());
        client.getAllEntities().stream().filter(entity -> entity instanceof FishingHook)
            .forEach(hook -> assertInstanceOf(Player.class, ((FishingHook) hook).getOwner()));

        // With Alex in the Nether, a fresh sync of the overworld has Player and the two hooks, 3
        // entities, and each hook arrives with a null owner.
        alex.teleportTo(host.server.getLevel(Level.NETHER), 0.5D, 64.0D, 0.5D);
        ClientLevel arriving = new ClientLevel(Level.OVERWORLD);
        arriving.sync(overworld);
        assertEquals(3, arriving.getAllEntities().size());
        for (Entity entity : arriving.getAllEntities()) {
            if (entity instanceof FishingHook hook) {
                assertNull(hook.getOwner());
            }
        }
    }

    @Test
    void diagnosticLogsTheRodsEntryBobbersNeighboursAndBlocks() {
        Host host = new Host(this.world);
        ServerPlayer player = host.join("Player");
        ItemStack rod = host.castLanded(player, 0);
        FishingHook hook = host.hookOf(rod);
        // Places a stone pressure plate one block east of the hook, with flags 3 (update
        // neighbours and send to clients), so that the dump has a block to report.
        player.level().setBlock(BlockPos.containing(hook.getX() + 1.0D, hook.getY(), hook.getZ()), Blocks.STONE_PRESSURE_PLATE.defaultBlockState(), 3);

        // The first dump is for the cast rod and the second for a random rod UUID that has no
        // saved entry.
        String text = log(() -> {
            Diagnostic.dumpRodContext(player.level(), player.getUUID(), RemoteRodNbt.getRodUuid(rod).orElseThrow(), "test");
            Diagnostic.dumpRodContext(player.level(), player.getUUID(), UUID.randomUUID(), "none");
        });
        assertTrue(text.contains("[MRR-DIAG:test] rod=" + RemoteRodNbt.getRodUuid(rod).orElseThrow()));
        assertTrue(text.contains("expectedOwnerMatch=true expectedRodMatch=true"));
        assertTrue(text.contains("UUID index lookup bobber=" + hook.getUUID() + " result=type=minecraft:fishing_bobber"));
        assertTrue(text.contains("entities within 2.5 blocks of saved position: count=1"));
        assertTrue(text.contains("relevantBlock pos=") && text.contains("id=minecraft:stone_pressure_plate"));
        assertTrue(text.contains("[MRR-DIAG:none] No saved entry for rod="));
        assertEquals("null", Diagnostic.describeEntity(null));
    }
}
