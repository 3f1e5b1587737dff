// Stand-in of Minecraft's LevelResource (the game can't be had here): a folder of the world.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource DATA = new LevelResource("data");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
    public static final LevelResource ENTITIES = new LevelResource("entities");
}
