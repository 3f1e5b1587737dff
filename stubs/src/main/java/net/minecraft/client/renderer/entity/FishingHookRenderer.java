// Stand-in of Minecraft's FishingHookRenderer (the game can't be had here; nothing is drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.projectile.FishingHook;

public class FishingHookRenderer extends EntityRenderer<FishingHook> {
    public FishingHookRenderer(EntityRendererProvider.Context context) {
    }
}
