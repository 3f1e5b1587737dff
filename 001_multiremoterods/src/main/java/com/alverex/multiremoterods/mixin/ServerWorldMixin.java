/*
 * Hooks the server level's player-adding paths so that, when a player object is added fresh or
 * after respawn, every fishing hook across all of the server's levels is scanned for persistent
 * remote bobbers owned by that player's UUID. Both injections funnel into one shared helper, which
 * rewrites the hook's stored remote data, points the hook's owner at the new player object and
 * refreshes the per-level rod state.
 */
package com.alverex.multiremoterods.mixin;

import com.alverex.multiremoterods.MultiRemoteRods;
import com.alverex.multiremoterods.RemoteBobberData;
import com.alverex.multiremoterods.RemoteRodState;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Reattaches persistent remote bobbers after joins, deaths, or player object recreation.
@Mixin(ServerLevel.class)
public abstract class ServerWorldMixin {
    /**
     * Injected at HEAD, so the rebinding runs before the method's own body adds the player.
     */
    @Inject(method = "addNewPlayer", at = @At("HEAD"))
    private void multiremoterods$repairRemoteBobberOwners(ServerPlayer player, CallbackInfo ci) {
        multiremoterods$reattachAll(player, "join/restart");
    }

    /**
     * Injected at TAIL, so the rebinding runs after the method's own body has handled the
     * respawned player.
     */
    @Inject(method = "addRespawnedPlayer", at = @At("TAIL"))
    private void multiremoterods$repairRemoteBobberOwnersAfterRespawn(ServerPlayer player, CallbackInfo ci) {
        multiremoterods$reattachAll(player, "death/respawn");
    }

    @Unique
    private void multiremoterods$reattachAll(ServerPlayer player, String reason) {
        // The cast through Object lets the mixin treat itself as the target ServerLevel; going
        // through the server means hooks in other dimensions are found too.
        var server = ((ServerLevel) (Object) this).getServer();
        for (ServerLevel serverWorld : server.getAllLevels()) {
            for (var entity : serverWorld.getAllEntities()) {
                if (entity instanceof FishingHook hook) {
                    var data = RemoteBobberData.of(hook);
                    // Filtering the Optional owner with equals skips any hook that has no recorded
                    // owner.
                    if (data.multiremoterods$isRemotePersistent()
                            && data.multiremoterods$getOwnerUuid().filter(player.getUUID()::equals).isPresent()) {
                        data.multiremoterods$getRodUuid().ifPresent(rodUuid -> {
                            // Only this player's own persistent bobbers with a rod UUID are
                            // reattached to its new object.
                            data.multiremoterods$setRemoteData(player.getUUID(), rodUuid);
                            hook.setOwner(player);
                            // State is updated for the level the hook lives in, not necessarily
                            // the level this mixin instance belongs to.
                            RemoteRodState.get(serverWorld).update(player.getUUID(), rodUuid, hook, serverWorld);
                            MultiRemoteRods.LOGGER.info(
                                    "Reattached remote bobber {} to owner {} via rod {} after {}",
                                    hook.getUUID(), player.getUUID(), rodUuid, reason
                            );
                        });
                    }
                }
            }
        }
    }
}
