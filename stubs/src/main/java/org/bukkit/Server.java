// Stand-in for the server: loads plugins/*.jar, routes commands and block breaks.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit's Server is an interface; this stub is a class with start, stop and breakBlock, which
 * Bukkit's Server lacks.
 */
public class Server {
	private final File pluginFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final List<JavaPlugin> plugins = new ArrayList<>();

	public Server(File folder) {
		pluginFolder = new File(folder, "plugins");
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public File getUpdateFolderFile() {
		return new File(pluginFolder, "update");
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public void start() throws Exception {
		// Any entry ending in .jar loads here, a folder too, whereas Bukkit's loader opens each
		// one as a jar file.
		for (File jar : pluginFolder.listFiles((folder, name) -> name.endsWith(".jar"))) {
			plugins.add(JavaPlugin.load(this, jar));
		}
		plugins.forEach(JavaPlugin::onLoad);
		plugins.forEach(JavaPlugin::onEnable);
	}

	public void stop() {
		plugins.forEach(JavaPlugin::onDisable);
	}

	// The first word is the command or an alias; false sends the usage.
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		for (JavaPlugin plugin : plugins) {
			for (Command command : plugin.getDescription().getCommands()) {
				if (command.getName().equalsIgnoreCase(words[0]) || command.getAliases().stream().anyMatch(words[0]::equalsIgnoreCase)) {
					if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
						sender.sendMessage("/" + words[0]);
					}
					return true;
				}
			}
		}
		sender.sendMessage("Unknown command.");
		return false;
	}

	// The listeners hear of it, then the block breaks unless they cancelled it.
	public void breakBlock(Player player, Block block) throws ReflectiveOperationException {
		BlockBreakEvent event = new BlockBreakEvent(block, player);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			block.setType(Material.AIR);
		}
	}
}
