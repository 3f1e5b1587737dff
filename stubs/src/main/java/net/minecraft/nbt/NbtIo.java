// Stand-in of Minecraft's NbtIo (the game can't be had here): gzip-compressed named binary tags,
// for the value types the stand-in's CompoundTag holds.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    /**
     * The accounter is ignored and nothing limits how much is read, while Minecraft's NbtIo
     * charges every tag read against the accounter's quota.
     */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(path)))) {
            if (in.readByte() != 10) {
                throw new IOException("Root tag must be a compound: " + path);
            }
            in.readUTF();
            return (CompoundTag) read(in, 10);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        Files.createDirectories(path.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) {
            out.writeByte(10);
            out.writeUTF("");
            write(out, tag);
        }
    }

    private static int typeOf(Object value) throws IOException {
        return switch (value) {
            case Boolean b -> 1;
            case Integer i -> 3;
            case Long l -> 4;
            case Float f -> 5;
            case Double d -> 6;
            case String s -> 8;
            case CompoundTag c -> 10;
            default -> throw new IOException("Cannot write tag value " + value);
        };
    }

    private static void write(DataOutput out, Object value) throws IOException {
        switch (value) {
            case Boolean b -> out.writeByte(b ? 1 : 0);
            case Integer i -> out.writeInt(i);
            case Long l -> out.writeLong(l);
            case Float f -> out.writeFloat(f);
            case Double d -> out.writeDouble(d);
            case String s -> out.writeUTF(s);
            case CompoundTag compound -> {
                for (String key : compound.keySet()) {
                    Object child = compound.get(key);
                    out.writeByte(typeOf(child));
                    out.writeUTF(key);
                    write(out, child);
                }
                out.writeByte(0);
            }
            default -> throw new IOException("Cannot write tag value " + value);
        }
    }

    private static Object read(DataInput in, int type) throws IOException {
        switch (type) {
            case 1: return in.readByte() != 0;
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 10:
                CompoundTag compound = new CompoundTag();
                for (int child = in.readByte(); child != 0; child = in.readByte()) {
                    String key = in.readUTF();
                    compound.putValue(key, read(in, child));
                }
                return compound;
            // Only byte, int, long, float, double, string and compound tags are read; any other
            // type id, such as a list, raises an IOException here, while Minecraft's NbtIo reads
            // every tag type.
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
