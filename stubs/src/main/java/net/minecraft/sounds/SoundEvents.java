// Stand-in of Minecraft's SoundEvents (the game can't be had here).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent FISHING_BOBBER_THROW = new SoundEvent(Identifier.withDefaultNamespace("entity.fishing_bobber.throw"));
    public static final SoundEvent FISHING_BOBBER_RETRIEVE = new SoundEvent(Identifier.withDefaultNamespace("entity.fishing_bobber.retrieve"));

    private SoundEvents() {
    }
}
