// Stand-in of Minecraft's DataFixTypes (the game can't be had here): the stand-in upgrades no data.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
