// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel {
	private final DimensionDataStorage dataStorage;

	public ServerLevel(Path worldFolder) {
		this.dataStorage = new DimensionDataStorage(worldFolder.resolve("data"));
	}

	public DimensionDataStorage m_8895_() {
		return dataStorage;
	}
}
