// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private final Path folder;
	private final Map<String, SavedData> cache = new HashMap<>();

	public DimensionDataStorage(Path folder) {
		this.folder = folder;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
		return (T) cache.computeIfAbsent(name, key -> {
			Path file = folder.resolve(key + ".dat");
			if (!Files.exists(file)) {
				return factory.get();
			}
			// Here the file holds a Java-serialized tag and a failed read throws; Minecraft reads
			// compressed NBT, logs the failure and starts from the factory's fresh data.
			try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
				return loader.apply((CompoundTag) in.readObject());
			} catch (IOException | ClassNotFoundException e) {
				throw new IllegalStateException("Could not read " + file, e);
			}
		});
	}

	public void m_78151_() {
		cache.forEach((name, data) -> {
			if (data.m_77764_()) {
				try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(Files.createDirectories(folder).resolve(name + ".dat")))) {
					out.writeObject(data.m_7176_(new CompoundTag()));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				data.m_77760_(false);
			}
		});
	}
}
