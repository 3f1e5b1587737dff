// Stand-in of Minecraft's Stat (the game can't be had here): one counter, such as the uses of an item.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
    public String getName() {
        return this.type.name() + ":" + this.value;
    }
}
