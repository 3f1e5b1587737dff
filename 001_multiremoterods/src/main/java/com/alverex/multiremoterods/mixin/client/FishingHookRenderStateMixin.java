/*
 * Adds a boolean to the fishing hook render state and implements the FishingLineVisibility getter
 * and setter over it, so rendering code can record and later read whether the fishing line should
 * be shown.
 */
package com.alverex.multiremoterods.mixin.client;

import com.alverex.multiremoterods.client.FishingLineVisibility;

import net.minecraft.client.renderer.entity.state.FishingHookRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// Stores a client-side visibility flag for fishing line rendering.
@Mixin(FishingHookRenderState.class)
public abstract class FishingHookRenderStateMixin implements FishingLineVisibility {
    /**
     * Holds the Java default of false until the setter is called.
     */
    @Unique
    private boolean multiremoterods$showLine;

    @Override
    public boolean multiremoterods$showLine() {
        return multiremoterods$showLine;
    }

    @Override
    public void multiremoterods$setShowLine(boolean showLine) {
        this.multiremoterods$showLine = showLine;
    }
}
