// Stand-in: a YAML file of flat keys with a "# " header.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfigurationOptions options() {
		return options;
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	/**
	 * A null value is kept as a key here, whereas Bukkit's set removes the key.
	 */
	public void set(String path, Object value) {
		values.put(path, value);
	}

	/**
	 * Only an Integer counts here, whereas Bukkit's getInt also converts other numbers.
	 */
	public int getInt(String path, int def) {
		Object value = values.get(path);
		return value instanceof Integer ? (Integer) value : def;
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = values.get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public void load(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		String header = text.replaceFirst("(?s)^((# [^\n]*\n)*).*", "$1").replaceAll("(?m)^# ", "");
		options.header = header.isEmpty() ? null : header.substring(0, header.length() - 1);
		Map<String, Object> read = new Yaml().load(text);
		if (read != null) {
			values.putAll(read);
		}
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults) {
			defaults.forEach(values::putIfAbsent);
		}
		String header = options.copyHeader && options.header != null ? "# " + options.header.replace("\n", "\n# ") + "\n" : "";
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), (header + new Yaml(dumper).dump(values)).getBytes(StandardCharsets.UTF_8));
	}
}
