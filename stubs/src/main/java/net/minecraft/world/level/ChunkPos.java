// Stand-in of Minecraft's ChunkPos (the game can't be had here): a 16x16 column.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public static ChunkPos containing(double x, double z) {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }
}
