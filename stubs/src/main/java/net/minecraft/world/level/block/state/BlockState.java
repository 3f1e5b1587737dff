// Stand-in of Minecraft's BlockState (the game can't be had here).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block getBlock) {
    public boolean isAir() {
        return this.getBlock == net.minecraft.world.level.block.Blocks.AIR;
    }

    @Override
    public String toString() {
        return this.getBlock.toString();
    }
}
