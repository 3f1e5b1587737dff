// Stand-in of Minecraft's FishingHookRenderState (the game can't be had here): what one frame
// draws of a hook.
package net.minecraft.client.renderer.entity.state;

public class FishingHookRenderState {
}
