// Stand-in of Minecraft's NbtAccounter (the game can't be had here): the stand-in reads any size.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
