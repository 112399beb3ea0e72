// Stand-in for Forge 47 (README).
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
	void load(Path file);
}
