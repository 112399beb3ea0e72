// Stand-in for Forge 47 (README).
package net.minecraftforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
	private final List<ConfigValue<?>> values;

	private ForgeConfigSpec(List<ConfigValue<?>> values) {
		this.values = values;
	}

	@Override
	public void load(Path file) {
		file.getParent().toFile().mkdirs();
		try (CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().build()) {
			config.load();
			boolean corrected = false;
			for (ConfigValue<?> value : values) {
				corrected |= value.load(config);
			}
			if (corrected) {
				config.save();
			}
		}
	}

	public static class Builder {
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private String comment;

		public Builder comment(String comment) {
			this.comment = comment;
			return this;
		}

		public <T> ConfigValue<T> define(String path, T defaultValue) {
			return add(new ConfigValue<>(path, defaultValue, comment));
		}

		public IntValue defineInRange(String path, int defaultValue, int min, int max) {
			return add(new IntValue(path, defaultValue, comment, min, max));
		}

		private <V extends ConfigValue<?>> V add(V value) {
			values.add(value);
			comment = null;
			return value;
		}

		public ForgeConfigSpec build() {
			return new ForgeConfigSpec(values);
		}
	}

	public static class ConfigValue<T> {
		private final String path;
		private final String comment;
		private final T defaultValue;
		private T value;

		ConfigValue(String path, T defaultValue, String comment) {
			this.path = path;
			this.defaultValue = defaultValue;
			this.comment = comment;
		}

		@SuppressWarnings("unchecked")
		T check(Object raw) {
			return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
		}

		/** Takes the file's value; a missing or invalid one is replaced by the default. */
		boolean load(CommentedFileConfig config) {
			value = check(config.get(path));
			if (value == null) {
				value = defaultValue;
				config.set(path, defaultValue);
				// Only a corrected value gets its comment written here; Forge's correction
				// rewrites the comment of every value in the file.
				config.setComment(path, " " + comment);
				return true;
			}
			return false;
		}

		public T get() {
			if (value == null) {
				throw new IllegalStateException("Cannot get config value before config is loaded.");
			}
			return value;
		}
	}

	public static class IntValue extends ConfigValue<Integer> {
		private final int min;
		private final int max;

		IntValue(String path, int defaultValue, String comment, int min, int max) {
			super(path, defaultValue, comment);
			this.min = min;
			this.max = max;
		}

		@Override
		Integer check(Object raw) {
			// A non-number or out-of-range value falls back to the default; Forge also writes the
			// allowed range into the value's comment.
			return raw instanceof Number n && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null;
		}
	}
}
