// Stand-in of Minecraft's Stats (the game can't be had here).
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft.used");

    private Stats() {
    }
}
