// Stand-in of Minecraft's Enchantments (the game can't be had here): the two a fishing rod reads.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.Identifier;

public final class Enchantments {
    public static final Identifier LURE = Identifier.withDefaultNamespace("lure");
    public static final Identifier LUCK_OF_THE_SEA = Identifier.withDefaultNamespace("luck_of_the_sea");

    private Enchantments() {
    }
}
