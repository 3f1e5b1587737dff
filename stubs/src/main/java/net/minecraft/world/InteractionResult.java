// Stand-in of Minecraft's InteractionResult (the game can't be had here).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    PASS
}
