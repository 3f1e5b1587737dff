// Stand-in of Minecraft's UUIDUtil (the game can't be had here): UUIDs stored as their text.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class UUIDUtil {
    public static final Codec<UUID> AUTHLIB_CODEC = Codec.of(UUID::toString, tag -> UUID.fromString((String) tag));

    private UUIDUtil() {
    }

    public static UUID createOfflinePlayerUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
