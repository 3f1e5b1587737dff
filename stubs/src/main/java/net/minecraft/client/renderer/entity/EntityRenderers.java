// Stand-in of Minecraft's EntityRenderers (the game can't be had here): which provider makes each
// entity type's renderer.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.projectile.FishingHook;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    static {
        EntityRendererProvider<FishingHook> fishingHook = FishingHookRenderer::new;
        PROVIDERS.put(EntityTypes.FISHING_BOBBER, fishingHook);
    }

    private EntityRenderers() {
    }

    /** The renderer the type's provider makes, or null when the type has none. */
    public static EntityRenderer<?> createRenderer(EntityType<?> type, EntityRendererProvider.Context context) {
        EntityRendererProvider<?> provider = PROVIDERS.get(type);
        return provider == null ? null : provider.create(context);
    }
}
