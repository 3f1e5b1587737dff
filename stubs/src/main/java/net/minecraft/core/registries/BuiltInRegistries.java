// Stand-in of Minecraft's BuiltInRegistries (the game can't be had here).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Only three registries exist here; the game's class holds many more.
 */
public final class BuiltInRegistries {
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE, true);
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, false);
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, false);

    private BuiltInRegistries() {
    }
}
