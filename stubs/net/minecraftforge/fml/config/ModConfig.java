// Stand-in for Forge 47 (README).
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModConfig {
	public static final List<ModConfig> CONFIGS = new CopyOnWriteArrayList<>();

	public final Type type;
	private final IConfigSpec<?> spec;
	private final String fileName;

	public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
		this.type = type;
		this.spec = spec;
		this.fileName = modId + "-" + type.name().toLowerCase() + ".toml";
	}

	public void load(Path folder) {
		spec.load(folder.resolve(fileName));
	}

	/**
	 * Only SERVER; Forge also has COMMON and CLIENT.
	 */
	public enum Type {
		SERVER
	}
}
