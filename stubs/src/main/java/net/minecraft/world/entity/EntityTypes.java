// Stand-in of Minecraft's EntityTypes (the game can't be had here).
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;

public final class EntityTypes {
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber",
        EntityType.Builder.<FishingHook>of(FishingHook::new, MobCategory.MISC).noSave().sized(0.25F, 0.25F));
    /**
     * The game's player type also sets an eye height of 1.62; this stub's builder has no such
     * setting, so Player adds a fixed 1.62 itself.
     */
    public static final EntityType<Player> PLAYER = register("player",
        EntityType.Builder.<Player>of(Player::new, MobCategory.MISC).noSave().sized(0.6F, 1.8F));
    public static final EntityType<ItemEntity> ITEM = register("item",
        EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType<T> register(String path, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(path));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
