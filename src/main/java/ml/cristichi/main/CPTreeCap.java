/*
 * Bukkit plugin that fells trees. When a survival player with the user permission breaks a log, it
 * breaks connected log and leaf blocks through a recursive neighbour walk, up to a limit, and can
 * replant saplings where a log stood on dirt. The block limit and the replant switch are fields
 * that cargarConfig fills from config.yml at load and enable time, and that commands can change
 * and save. onEnable also asks an Updater for the latest release and stores the answer in shared
 * fields that the update? and update commands refresh. One command handler dispatches subcommands
 * by their first argument and checks console or permission per case.
 */
package ml.cristichi.main;

import java.util.Iterator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.FileConfigurationOptions;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class CPTreeCap extends JavaPlugin implements Listener {
	/*
	 * Todo para el sistema de updates
	 */
	
	private static final int CURSE_ID = 294976;
	/**
	 * Set by comprobarActualizacion on every call. The version field is also shown by the update?
	 * command.
	 */
	Updater updater;
	boolean descargaDisponible;
	String nombre;
	String version;
	String url;
	Updater.ReleaseType tipo;
	
	/**
	 * Comprueba si hay actualizaciones disponibles
	 * @return Si hay actualizaciones disponibles
	 */
	private boolean comprobarActualizacion() {
		getLogger().info("Checking updates");
		// NO_DOWNLOAD only queries. The getters below are read right after construction, so each
		// call replaces all of these fields.
		updater = new Updater(this, CURSE_ID,  getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
		descargaDisponible = (updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE);
		nombre = updater.getLatestName();
		version = updater.getVersionPluginVersion();
		tipo = updater.getLatestType();
		url = updater.getLatestFileLink();	
		
		if (descargaDisponible) {
			getLogger().info("Update available (from v" + getDescription().getVersion() + " to v" + version + "), use "
					+ "/treecapitator update");
		}
		return descargaDisponible;
	}
	
	/**
	 * Built when the plugin object is constructed and used as the prefix of every chat message.
	 */
	private final String encabezado = ChatColor.DARK_GREEN + "[" + this.getName() + "] " + ChatColor.GREEN;
	/**
	 * A negative value means no limit. 1300 holds until config is read.
	 */
	private int maxBloques = 1300;
	private boolean replantar = true;
	/**
	 * Concatenated at construction, before any config is read, so the header always shows the
	 * built-in 1300 rather than a loaded value.
	 */
	private final String cabecera = "Maximun number of blocks that can be destroyed at one log block destroy.\n"
			+ "(a higher number can increase lag)\n"
			+ "(USE AT YOUR OWN RISK: -1 for unbounded)\n"
			+ "Default: " + maxBloques;
	
	private static final String configMaxBloques = "max_destroy_at_once";
	private static final String configReplantar = "replant_trees";
	/**
	 * Método para cargar la configuración de los valores maxBloques y replantar
	 */
	private void cargarConfig() {
		// Re-reads the file first. The current field values become the defaults, so a missing key
		// keeps the value in use.
		reloadConfig();
		FileConfiguration config = getConfig();
		FileConfigurationOptions opts = config.options();
		config.addDefault(configMaxBloques, maxBloques);
		config.addDefault(configReplantar, replantar);
		// With copyDefaults on, any key missing from the file is written by the saveConfig below,
		// together with the header.
		opts.copyDefaults(true);
		opts.header(cabecera);
		opts.copyHeader(true);
		maxBloques = config.getInt(configMaxBloques, maxBloques);
		replantar = config.getBoolean(configReplantar, replantar);
		saveConfig();
	}
	
	@Override
	public void onEnable() {
		// The update check runs first, then config is re-read, and only then is the listener
		// registered, so block events always see loaded settings.
		comprobarActualizacion();
		cargarConfig();
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("Enabled");
	}
	
	@Override
	public void onDisable() {
		getLogger().info("Disabled");
	}
	
	@Override
	public void onLoad() {
		super.onLoad();
		// Config is read as early as load time and read again in onEnable.
		cargarConfig();
	}
	

	/**
	 * Método para romper madera automáticamente.
	 * @param numBloques Número de bloques que se han destruido
	 * @param jugador Jugador que ha destruido esos bloques
	 * @param x Coordenada X del bloque a destruir
	 * @param y Coordenada Y del bloque a destruir
	 * @param z Coordenada Z del bloque a destruir
	 * @return Número total de bloques destruidos
	 */
	private int romperArbol(int numBloques, Player jugador, int x, int y, int z) {
		World mundo = jugador.getWorld();
		Block bloque = mundo.getBlockAt(x, y, z);
		Material tipo = bloque.getType();
		// Any other block type ends this branch. Broken blocks become air or a sapling, so a
		// revisited position never matches again, which is what stops the walk from counting a
		// block twice.
		if (tipo.equals(Material.LOG) 
				|| tipo.equals(Material.LOG_2)
				|| tipo.equals(Material.LEAVES)
				|| tipo.equals(Material.LEAVES_2)) {
			// numBloques counts blocks already broken in this felling. With the limit at 1300, a
			// call that finds 1300 already broken breaks nothing and returns unchanged.
			if (numBloques < maxBloques || maxBloques < 0) {
				if (replantar) {
					Block debajo = mundo.getBlockAt(x, y - 1, z);
					Material debajoTipo = debajo.getType();
					// Only a log directly on dirt is replaced by a sapling. Leaves and higher logs
					// are simply broken.
					if (debajoTipo.equals(Material.DIRT) 
							&& (tipo.equals(Material.LOG) 
									|| tipo.equals(Material.LOG_2))) {
						// The low two data bits pick the sapling variant, and LOG_2 is shifted by
						// 4. For example, a LOG_2 with data 9 gives 9 % 4 = 1, plus 4 = sapling
						// data 5.
						int tipoDatos = bloque.getData()%4;
						if (tipo.equals(Material.LOG_2)) {
							tipoDatos += 4;
						}
						// The log is broken first so it drops as an item, and the sapling is set
						// afterwards in the emptied spot.
						bloque.breakNaturally();
						bloque.setType(Material.SAPLING);
						bloque.setData((byte) tipoDatos);
					} else {
						bloque.breakNaturally();
					}
				} else {
					bloque.breakNaturally();
				}
				numBloques++;
				// Ten neighbours are walked: below, west, north, the four horizontal diagonals,
				// above, south, east. Each call returns the running count, which is passed on to
				// the next call.
				try {
					numBloques = romperArbol(numBloques, jugador, x,   y-1, z);
					numBloques = romperArbol(numBloques, jugador, x-1, y,   z);
					numBloques = romperArbol(numBloques, jugador, x,   y,   z-1);
					
					numBloques = romperArbol(numBloques, jugador, x+1, y,   z+1);
					numBloques = romperArbol(numBloques, jugador, x+1, y,   z-1);
					numBloques = romperArbol(numBloques, jugador, x-1, y,   z+1);
					numBloques = romperArbol(numBloques, jugador, x-1, y,   z-1);
					
					numBloques = romperArbol(numBloques, jugador, x,   y+1, z);
					numBloques = romperArbol(numBloques, jugador, x,   y,   z+1);
					numBloques = romperArbol(numBloques, jugador, x+1, y,   z);
				} catch (StackOverflowError e) {
					
				}
			}
		}
		// Returns the count including blocks from this call and all deeper calls, or the input
		// count unchanged if nothing was broken here.
		return numBloques;
	}
	
	
	@EventHandler
	/**
	 * Evento para cuando el jugador destruye un bloque.
	 * @param event Evento
	 */
	public void onBlockBreak(BlockBreakEvent event) {
		Player jug = event.getPlayer();
		// Players outside survival mode or without the permission break blocks normally.
		if (jug.getGameMode().equals(GameMode.SURVIVAL) && jug.hasPermission("cristreecapitator.user")) {
			Block lego = event.getBlock();

			lego.getType().getData();
			// Every metadata value stored under the key "type" on the broken block is sent to the
			// player.
			List<MetadataValue> lista = lego.getMetadata("type");
			for (int i = 0; i < lista.size(); i++) {
				jug.sendMessage(encabezado + lista.get(i).value());
			}
			if (lego.getType().equals(Material.LOG) 
					|| lego.getType().equals(Material.LOG_2)) {
				int x = lego.getX();
				int y = lego.getY();
				int z = lego.getZ();
				// The walk starts at the event's own block, which is still a log at this point, so
				// it is broken and counted as the first block.
				int bloquesDestruidos = romperArbol(0, jug, x, y, z);
				// With the limit at 1300, 1300 * 2 / 3 = 866 in integer division, so the message
				// appears from 867 blocks. It never appears when the limit is negative.
				if (bloquesDestruidos > maxBloques * 2 / 3 && maxBloques >= 0) {
					jug.sendMessage(encabezado + "You destroyed " + bloquesDestruidos + " blocks.");
				}
				if (replantar) {
					// Cancelling stops the server from applying its own break to the block, which
					// may now hold a replanted sapling.
					event.setCancelled(true);
				}
			}
		}
	}
	
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		boolean correcto = false;
		if (!sender.hasPermission("cristreecapitator.user")) {
			sender.sendMessage(encabezado + "You can't use our commands.");
			correcto = true;
		} else {
			List<String> aliases = cmd.getAliases();
			Iterator<String> alias = aliases.iterator();
			// Running the command with no arguments behaves like running it with help.
			if (args.length == 0) {
				args = new String[] { "help" };
			}
			// Each pass takes one alias and accepts the label if it equals the command name or
			// that alias. Every matched case sets correcto, which ends the loop.
			while (!correcto && alias.hasNext()) {
				if (label.equalsIgnoreCase(cmd.getName()) 
						|| label.equalsIgnoreCase(alias.next())) {
					switch (args[0].toLowerCase()) {
						case "help":

							sender.sendMessage(encabezado + "Arguments:");
							sender.sendMessage(" /" + label + " help: Shows this message.");
							sender.sendMessage(" /" + label + " version: Shows this plugin's version.");
							if (sender instanceof ConsoleCommandSender
									|| sender.hasPermission("cristreecapitator.update")) {
								sender.sendMessage(" /" + label + " update: Updates if an update is available (always recommended).");
							}
							sender.sendMessage(" /" + label + " update?: Shows if an update is available.");
							
							if (sender instanceof ConsoleCommandSender
									|| sender.hasPermission("cristreecapitator.admin")) {
								sender.sendMessage(" /" + label + " setmax <number>: Changes the limit of blocks that can be destroyed at once.");
							}
							if (sender instanceof ConsoleCommandSender
									|| sender.hasPermission("cristreecapitator.admin")) {
								sender.sendMessage(" /" + label + " setreplant <true/false>: Sets if trees should be replanted.");
							}
							if (sender instanceof ConsoleCommandSender) {
								sender.sendMessage(" /" + label + " reload: Reload config.yml changes.");
							}
							
							correcto = true;
							break;
						case "version":

							sender.sendMessage(encabezado + "Version " + this.getDescription().getVersion());
							correcto = true;
							break;
						case "update?":
							// Runs a fresh query, so the shared update fields are refreshed before
							// the reply.
							if (comprobarActualizacion()) {
								sender.sendMessage(encabezado + "An update is available! Ask the server owner to update this plugin,"
										+ " it is always a good choice.");
							} else {
								sender.sendMessage(encabezado + "Your version is the lastest! " 
										+ this.getDescription().getVersion() + " - " + version );
							}
							correcto = true;
							break;
						case "update":
							if (sender instanceof ConsoleCommandSender
									|| sender.hasPermission("cristreecapitator.update")) {
								comprobarActualizacion();
								if (descargaDisponible) {
									sender.sendMessage(encabezado + "Updating...");
									// A second Updater is built with UpdateType.DEFAULT once the
									// query has reported an update.
									updater = new Updater(this, CURSE_ID,  getFile(), Updater.UpdateType.DEFAULT, true);
									updater.getResult();
									sender.sendMessage(encabezado + "Done! Now, reload or restart the server to apply changes.");
								} else {
									sender.sendMessage(encabezado + "Your version is the lastest!");
								}
							} else {
								sender.sendMessage(encabezado + "You can't use this command.");
							}
							correcto = true;
							break;
						case "reload":
							if (sender instanceof ConsoleCommandSender) {
								cargarConfig();
								sender.sendMessage(encabezado + "Configuration reloaded.");
								sender.sendMessage(encabezado + configMaxBloques + "= " + maxBloques);
								sender.sendMessage(encabezado + configReplantar + "= " + ( replantar ? "Yes" : "No") );
							} else {
								sender.sendMessage(encabezado + "Only the server console can use this command.");
							}
							correcto = true;
							break;
						case "setlimit": case "changelimit": case "setmax": case "changemax":

							if (sender instanceof ConsoleCommandSender
									|| sender.hasPermission("cristreecapitator.admin")) {
								if (args.length == 2) {
									try {
										// Old and new values are compared as display text, so any
										// two negative numbers both read as "unbounded" and count
										// as unchanged.
										String antes = maxBloques < 0 ? "unbounded" : maxBloques + "";
										
										maxBloques = Integer.parseInt(args[1]);
										
										String despues = maxBloques < 0 ? "unbounded" : maxBloques + "";
										
										// Re-reading the file before setting one key keeps edits
										// made on disk by hand, apart from this key, when the file
										// is saved.
										reloadConfig();
										// Any negative input is stored as -1. For example, -5 is
										// kept as -5 in the field but saved as -1.
										getConfig().set(configMaxBloques, maxBloques < 0 ? -1 : maxBloques);
										saveConfig();

										if (antes.equals(despues)) {
											sender.sendMessage(encabezado + "The value is already " + despues + ".");
										} else {
											sender.sendMessage(encabezado + "Limit number of blocks to destroy changed "
													+ "from \"" + antes + "\" to \"" + despues + "\".");
										}
									} catch (NumberFormatException e) {
										sender.sendMessage(encabezado + "You have to use an integer value.");
									}
								} else {
									sender.sendMessage(encabezado + "Usage: /" + label + " " + args[0] + " <max blocks to destroy value>");
								}
							} else {
								sender.sendMessage(encabezado + "You can't use this command.");
							}
							correcto = true;
							break;
						case "setreplant":

							if (sender instanceof ConsoleCommandSender
									|| sender.hasPermission("cristreecapitator.admin")) {
								if (args.length == 2) {
									try { 
										String antes = replantar ? "true" : "false";
										
										switch (args[1].toLowerCase()) {
											case "no": case "false":
												replantar = false;
												break;
											case "yes": case "true":
												replantar = true;
												break;
											default:
												// Any word other than no, false, yes or true jumps
												// to the catch below, which prints the accepted
												// values.
												throw new IllegalArgumentException();
										}
										
										String despues = replantar ? "true" : "false";
										
										reloadConfig();
										getConfig().set(configReplantar, replantar);
										saveConfig();
										if (antes.equals(despues)) {
											sender.sendMessage(encabezado + "The value is already " + despues + ".");
										} else {
											sender.sendMessage(encabezado + "Replanting changed changed "
													+ "from \"" + antes + "\" to \"" + despues + "\".");
										}
									} catch (IllegalArgumentException e) {
										sender.sendMessage(encabezado + "You have to use \"true\" or \"false\".");
									}
								} else {
									sender.sendMessage(encabezado + "Usage: /" + label + " " + args[0] + " <true or false>");
								}
							} else {
								sender.sendMessage(encabezado + "You can't use this command.");
							}
							correcto = true;
							break;
						case "works?":

							sender.sendMessage(encabezado + "If it doesn't, contact server owner or " + ChatColor.BOLD + "contact@treecap.example");
							sender.sendMessage(encabezado + ChatColor.BLUE + "Have a good day :)");
							correcto = true;
							break;
						// Unknown subcommands still count as handled, so the handler prints its
						// own hint instead of the server's usage text.
						default:
							sender.sendMessage(encabezado + "Use /" + label + " help.");
							correcto = true;
							break;
					}
				}
			}
		}
		// Returning false makes Bukkit show the command's registered usage. That only happens when
		// no alias matched the label.
		return correcto;
	}
}
