// Stand-in: a plug-in's main class, and the loading of its jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	// Set by load() for the main class's field initializers
	private static PluginDescriptionFile loadingDescription;
	private static File loadingFile;
	private static Server loadingServer;

	private final PluginDescriptionFile description = loadingDescription;
	private final File file = loadingFile;
	private final Server server = loadingServer;
	private final Logger logger = Logger.getAnonymousLogger();
	private final File configFile = new File(file.getParentFile(), description.getName() + "/config.yml");
	private FileConfiguration config;

	// The log goes to the console
	{
		// Log records go only to the console sender here, where tests read them; Bukkit's plug-in
		// logger writes to the server log.
		logger.setFilter(record -> {
			server.getConsoleSender().sendMessage("[" + getName() + "] " + record.getMessage());
			return false;
		});
	}

	public static JavaPlugin load(Server server, File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, JavaPlugin.class.getClassLoader());
		try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
			loadingDescription = new PluginDescriptionFile(stream);
		}
		loadingFile = file;
		loadingServer = server;
		return (JavaPlugin) loader.loadClass(loadingDescription.getMain()).getDeclaredConstructor().newInstance();
	}

	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public String getName() {
		return description.getName();
	}

	protected File getFile() {
		return file;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * Bukkit also loads defaults from the jar's config.yml and logs a failed read instead of
	 * throwing.
	 */
	public void reloadConfig() {
		config = new FileConfiguration();
		try {
			if (configFile.exists()) {
				config.load(configFile);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
