// Stand-in of Minecraft's TicketType (the game can't be had here): how long a ticket holds its chunks.
package net.minecraft.server.level;

public record TicketType(String name, long timeout) {
    public static final TicketType ENDER_PEARL = new TicketType("ender_pearl", 40L);
}
