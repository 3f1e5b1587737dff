// Stand-in of Minecraft's EnchantmentHelper (the game can't be had here): Lure shortens the wait by
// 5 seconds a level, Luck of the Sea adds 1 luck a level.
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static float getFishingTimeReduction(ServerLevel level, ItemStack stack, Entity user) {
        return 5.0F * stack.getEnchantmentLevel(Enchantments.LURE);
    }

    public static int getFishingLuckBonus(ServerLevel level, ItemStack stack, Entity user) {
        return stack.getEnchantmentLevel(Enchantments.LUCK_OF_THE_SEA);
    }
}
