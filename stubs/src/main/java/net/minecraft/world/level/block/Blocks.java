// Stand-in of Minecraft's Blocks (the game can't be had here): the few blocks the stand-in world has.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate");
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor");

    private Blocks() {
    }

    private static Block register(String path) {
        Block block = new Block();
        BuiltInRegistries.BLOCK.register(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path)), block);
        return block;
    }
}
