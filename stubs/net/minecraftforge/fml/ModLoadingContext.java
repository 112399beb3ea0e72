// Stand-in for Forge 47 (README).
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
	private static final ModLoadingContext INSTANCE = new ModLoadingContext();

	public String activeModId;

	public static ModLoadingContext get() {
		return INSTANCE;
	}

	/**
	 * Reads activeModId, not Forge's active mod container.
	 */
	public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
		ModConfig.CONFIGS.add(new ModConfig(type, spec, activeModId));
	}
}
