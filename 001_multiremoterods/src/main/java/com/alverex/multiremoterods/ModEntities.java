/*
 * Registers the persistent bobber entity type during static initialization, so it runs once, when
 * the class is first loaded; register() exists only to trigger that load.
 */
package com.alverex.multiremoterods;

import com.alverex.multiremoterods.entity.PersistentFishingBobberEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {
    public static final Identifier PERSISTENT_BOBBER_ID = Identifier.fromNamespaceAndPath(
            MultiRemoteRods.MOD_ID,
            "persistent_fishing_bobber");

    public static final ResourceKey<EntityType<?>> PERSISTENT_BOBBER_KEY = ResourceKey.create(
            Registries.ENTITY_TYPE,
            PERSISTENT_BOBBER_ID);

    /**
     * The same key goes to Registry.register and to build, so the registered id and the type's own
     * key agree. The hitbox is a 0.25 by 0.25 box, with updates sent every 5 ticks.
     */
    public static final EntityType<PersistentFishingBobberEntity> PERSISTENT_BOBBER = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PERSISTENT_BOBBER_KEY,
            EntityType.Builder.of(PersistentFishingBobberEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(5)
                    .build(PERSISTENT_BOBBER_KEY));

    private ModEntities() {
    }

    public static void register() {
        // No-op; calling it loads this class, which runs the static registrations.
    }
}
