// Stand-in: plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> values;
	private final List<Command> commands = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) {
		values = new Yaml().load(stream);
		((Map<String, Map<String, Object>>) values.getOrDefault("commands", Collections.emptyMap())).forEach((name, command) ->
				commands.add(new Command(name, (List<String>) command.getOrDefault("aliases", Collections.emptyList()))));
	}

	public String getName() {
		return (String) values.get("name");
	}

	public String getVersion() {
		return (String) values.get("version");
	}

	public String getMain() {
		return (String) values.get("main");
	}

	/**
	 * Bukkit's getCommands gives a map of names to plugin.yml entries, not Command objects.
	 */
	public List<Command> getCommands() {
		return commands;
	}
}
