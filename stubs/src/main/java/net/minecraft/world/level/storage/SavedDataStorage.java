// Stand-in of Minecraft's SavedDataStorage (the game can't be had here): each saved data lives in
// <world>/data/<namespace>/<path>.dat as {"data": ...}, compressed.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class SavedDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public SavedDataStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(SavedDataType<?> type) {
        return this.folder.resolve(type.id().namespace()).resolve(type.id().path() + ".dat");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        if (!this.cache.containsKey(type)) {
            this.cache.put(type, read(type));
        }
        return (T) this.cache.get(type);
    }

    /**
     * Reads the data tag straight through the codec and ignores the type's dataFixType, whereas
     * the game first runs older saved data through its data fixer.
     */
    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return type.codec().decode(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("data"));
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read saved data " + file, exception);
        }
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        this.cache.put(type, data);
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    /** Each loaded saved data as its codec writes it, for the console's status. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> describe() {
        Map<String, Object> described = new java.util.TreeMap<>();
        this.cache.forEach((type, data) -> described.put(type.id().toString(), data == null ? null : ((SavedDataType<SavedData>) type).codec().encode(data)));
        return described;
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() throws IOException {
        // Writes each dirty entry on this thread with no DataVersion, unlike the game, which
        // writes them in background tasks that this call then waits for.
        for (Map.Entry<SavedDataType<?>, SavedData> entry : this.cache.entrySet()) {
            SavedData data = entry.getValue();
            if (data != null && data.isDirty()) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("data", (CompoundTag) ((SavedDataType<SavedData>) entry.getKey()).codec().encode(data));
                NbtIo.writeCompressed(wrapper, file(entry.getKey()));
                data.setDirty(false);
            }
        }
    }
}
