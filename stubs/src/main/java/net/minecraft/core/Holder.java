// Stand-in of Minecraft's Holder (the game can't be had here).
package net.minecraft.core;

public interface Holder<T> {
    T value();

    record Reference<T>(T value) implements Holder<T> {
    }
}
