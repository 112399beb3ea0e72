// Stand-in for Forge 47 (README).
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
	/** Reads the file, writing the default of each missing or invalid value back to it. */
	void load(Path file);
}
