/*
 * Keeps a per-stack rod UUID in the item's custom-data component, nested in a multiremoterods
 * compound. Reads and writes both work on copies; setRoot rebuilds the whole custom data and sets
 * a new component, so other keys are kept.
 */
package com.alverex.multiremoterods;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class RemoteRodNbt {
    public static final String ROOT = "multiremoterods";
    public static final String ROD_UUID = "rod_uuid";

    private RemoteRodNbt() {
    }

    /**
     * The first call generates a random UUID and writes it onto the stack; later calls on that
     * stack return the stored value.
     */
    public static UUID getOrCreateRodUuid(ItemStack stack) {
        Optional<UUID> existing = getRodUuid(stack);
        if (existing.isPresent()) {
            return existing.get();
        }

        UUID created = UUID.randomUUID();
        CompoundTag root = getRootCopy(stack);
        root.store(ROD_UUID, UUIDUtil.AUTHLIB_CODEC, created);
        setRoot(stack, root);
        return created;
    }

    public static Optional<UUID> getRodUuid(ItemStack stack) {
        // Empty when the key is missing or does not decode as a UUID.
        return getRootCopy(stack).read(ROD_UUID, UUIDUtil.AUTHLIB_CODEC);
    }

    private static CompoundTag getRootCopy(ItemStack stack) {
        // Yields an empty compound when the stack has no custom data or no ROOT entry, so callers
        // never get null; the last copy keeps edits off the stored component.
        CompoundTag customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return customData.getCompoundOrEmpty(ROOT).copy();
    }

    private static void setRoot(ItemStack stack, CompoundTag root) {
        CompoundTag customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        customData.put(ROOT, root);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
    }
}
