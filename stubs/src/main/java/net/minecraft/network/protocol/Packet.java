// Stand-in of Minecraft's Packet (the game can't be had here): a message the server sends to a client.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
