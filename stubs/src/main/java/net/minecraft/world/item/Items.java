// Stand-in of Minecraft's Items (the game can't be had here).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Registers three items; Minecraft's Items registers every item in the game.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(0));
    public static final Item FISHING_ROD = register("fishing_rod", new FishingRodItem(64));
    public static final Item STICK = register("stick", new Item(0));

    private Items() {
    }

    private static Item register(String path, Item item) {
        BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path)), item);
        return item;
    }
}
