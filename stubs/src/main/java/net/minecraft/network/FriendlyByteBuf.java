// Stand-in for Minecraft's FriendlyByteBuf: bytes written by one side and read by the other.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundTag;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ObjectInputStream in;

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        // Tags go through Java serialization, not Minecraft's binary NBT format.
        try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public CompoundTag m_130260_() {
        try {
            if (in == null) in = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray()));
            return (CompoundTag) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Bad packet", e);
        }
    }
}
