/*
 * Exposes the fishing hook's private retrieve method, which takes the rod stack and returns an int
 * applied as rod damage.
 */
package com.alverex.multiremoterods.mixin;

import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(FishingHook.class)
public interface FishingBobberEntityAccessor {
    @Invoker("retrieve")
    int multiremoterods$invokeRetrieve(ItemStack stack);
}
