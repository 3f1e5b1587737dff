// Stand-in of Minecraft's RandomSource (the game can't be had here).
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random = new Random();

    public float nextFloat() {
        return this.random.nextFloat();
    }
}
