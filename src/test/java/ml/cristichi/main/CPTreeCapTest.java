/*
 * Runs the plug-in built in target/classes inside the stub server against a local files API,
 * checking its log, replies, config file and block changes. Before each test a new API serves a
 * fresh temporary folder and updater.host is pointed at it; the test then calls start with the
 * file names to offer. Trees are built and read back in one column at x 0, z 0 of a world kept for
 * the test.
 */
package ml.cristichi.main;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.FilesApi;

// Each test starts a stand-in server with the plug-in in plugins/; its log goes to the console.
class CPTreeCapTest {
	@TempDir
	File folder;
	private HttpServer api;
	private Server server;
	private CommandSender console;
	private final World world = new World();
	private final Player user = new Player(world, GameMode.SURVIVAL, "cristreecapitator.user");

	@BeforeEach
	void startApi() throws IOException {
		api = FilesApi.start(0, new File(folder, "files"));
		// This must be set before start, as Updater reads the property each time it is built.
		System.setProperty("updater.host", "http://localhost:" + api.getAddress().getPort());
	}

	@AfterEach
	void stopApi() {
		api.stop(0);
	}

	// Offers the named files, then starts the server.
	private void start(String... offered) throws Exception {
		new File(folder, "files/294976").mkdirs();
		for (String name : offered) {
			// Each offered jar holds just its own name, so a downloaded copy shows which file it
			// came from.
			Files.write(new File(folder, "files/294976/" + name + ".jar").toPath(), name.getBytes(UTF_8));
		}
		// The built classes stand in the plug-in jar's place.
		new File(folder, "plugins").mkdirs();
		// This needs a file system that allows symbolic links.
		Files.createSymbolicLink(new File(folder, "plugins/CPTreeCap.jar").toPath(), new File("target/classes").getAbsoluteFile().toPath());
		server = new Server(folder);
		server.start();
		console = server.getConsoleSender();
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(folder, path).toPath()), UTF_8);
	}

	// Asserts that the sender was told the text, after the line if any.
	private void says(CommandSender sender, String line, String text) {
		// With a null line only messages already held are searched, which for the console include
		// the start-up log until a command line clears them.
		if (line != null) {
			sender.getMessages().clear();
			server.dispatchCommand(sender, line);
		}
		// Replies are joined with newlines so a text can span messages; each section sign and the
		// character after it, the colour codes, are removed first.
		String replies = String.join("\n", sender.getMessages()).replaceAll("\u00A7.", "");
		assertTrue(replies.contains(text), replies);
	}

	// Logs on dirt from y 1, leaves above and beside; returns the bottom log.
	private Block tree(Material log, int data, int height) {
		// Rebuilding reuses the world's blocks and setType zeroes their data; the two leaves go at
		// (0, height+1, 0) and (1, height+1, 1).
		world.getBlockAt(0, 0, 0).setType(DIRT);
		for (int y = 1; y <= height; y++) {
			world.getBlockAt(0, y, 0).setType(log);
			world.getBlockAt(0, y, 0).setData((byte) data);
		}
		world.getBlockAt(0, height + 1, 0).setType(LEAVES);
		world.getBlockAt(1, height + 1, 1).setType(LEAVES_2);
		return world.getBlockAt(0, 1, 0);
	}

	/**
	 * trunk(h) lists y 1 to h, then (1, h, 1); for a tree of height 2, trunk(3) covers both logs
	 * and both leaves, giving for example "SAPLING AIR AIR AIR".
	 */
	private String trunk(int height) {
		String types = "";
		for (int y = 1; y <= height; y++) {
			types += world.getBlockAt(0, y, 0).getType() + " ";
		}
		return types + world.getBlockAt(1, height, 1).getType();
	}

	@Test
	void startWritesTheConfigFellsATreeAndStops() throws Exception {
		start();
		says(console, null, "[CPTreeCap] Checking updates");
		says(console, null, "[CPTreeCap] Enabled");
		assertTrue(read("plugins/CPTreeCap/config.yml").matches("(?s)# Maximun .*# Default: 1300\nmax_destroy_at_once: 1300\nreplant_trees: true\n"));
		Block log = tree(LOG, 0, 2);
		log.setMetadata("type", () -> "oak");
		server.breakBlock(user, log);
		assertEquals("SAPLING AIR AIR AIR", trunk(3));
		says(user, null, "[CPTreeCap] oak");
		server.stop();
		says(console, null, "[CPTreeCap] Disabled");
	}

	@Test
	void replantsTheLogsKindOnDirtOrJustBreaks() throws Exception {
		start();
		server.breakBlock(user, tree(LOG, 6, 2));
		assertEquals(2, world.getBlockAt(0, 1, 0).getData());
		server.breakBlock(user, tree(LOG_2, 1, 2));
		assertEquals(5, world.getBlockAt(0, 1, 0).getData());
		says(console, "tc setreplant false", "to \"false\"");
		server.breakBlock(user, tree(LOG, 0, 2));
		assertEquals("AIR AIR AIR AIR", trunk(3));
	}

	@Test
	void limitStopsTheFellAndANegativeOneRemovesIt() throws Exception {
		start();
		says(console, "tc setmax 3", "to \"3\"");
		server.breakBlock(user, tree(LOG, 0, 5));
		// With a limit of 3, y 1 to 3 go and y 1 is replanted, while the logs at y 4 and 5 and
		// both leaves stay.
		assertEquals("SAPLING AIR AIR LOG LOG LEAVES LEAVES_2", trunk(6));
		says(user, null, "You destroyed 3 blocks.");
		user.getMessages().clear();
		// A negative limit is saved as -1 and shown as unbounded; a fell then sends the user
		// nothing.
		says(console, "tc setmax -5", "to \"unbounded\"");
		server.breakBlock(user, tree(LOG, 0, 4));
		assertEquals("SAPLING AIR AIR AIR AIR AIR", trunk(5));
		assertTrue(user.getMessages().isEmpty() && read("plugins/CPTreeCap/config.yml").contains("max_destroy_at_once: -1"));
	}

	@Test
	void onlyASurvivalUserBreakingALogStartsAFell() throws Exception {
		start();
		server.breakBlock(new Player(world, GameMode.CREATIVE, "cristreecapitator.user"), tree(LOG, 0, 2));
		assertEquals("AIR LOG LEAVES LEAVES_2", trunk(3));
		server.breakBlock(new Player(world, GameMode.SURVIVAL), world.getBlockAt(0, 2, 0));
		assertEquals("AIR AIR LEAVES LEAVES_2", trunk(3));
		server.breakBlock(user, world.getBlockAt(0, 3, 0));
		assertEquals("AIR AIR AIR LEAVES_2", trunk(3));
	}

	@Test
	void commandsAnswerOnEveryAlias() throws Exception {
		start();
		// The help text names the alias that was typed, /treecapitator or /treecap.
		says(console, "treecapitator", "version.\n /treecapitator update: ");
		says(user, "treecap help", "version.\n /treecap update?:");
		says(console, "tc version", "Version 1.0");
		says(console, "treecapitator works?", "contact@treecap.example");
		says(console, "tc fell", "Use /tc help.");
		says(new Player(world, GameMode.SURVIVAL), "treecapitator version", "You can't use our commands.");
	}

	@Test
	void reloadReadsAHandEditForTheConsoleOnly() throws Exception {
		start();
		Files.write(new File(folder, "plugins/CPTreeCap/config.yml").toPath(), read("plugins/CPTreeCap/config.yml").replace("once: 1300", "once: 5").getBytes(UTF_8));
		says(user, "tc reload", "Only the server console can");
		says(console, "tc reload", "reloaded.\n[CPTreeCap] max_destroy_at_once= 5\n[CPTreeCap] replant_trees= Yes");
		server.breakBlock(user, tree(LOG, 0, 7));
		// Five blocks went under the reloaded limit, leaving the log at y 6; the last entry is the
		// empty (1, 6, 1), since the leaves are at y 8.
		assertEquals("SAPLING AIR AIR AIR AIR LOG AIR", trunk(6));
	}

	@Test
	void setmaxAndSetreplantCheckTheirSenderAndValue() throws Exception {
		start();
		says(console, "tc setmax 10", "from \"1300\" to \"10\".");
		says(console, "tc changemax 10", "already 10.");
		says(console, "tc setlimit ten", "integer value.");
		says(console, "tc changelimit", "Usage: /tc changelimit <max");
		says(user, "tc setmax 5", "You can't use this command.");
		says(console, "tc setreplant no", "from \"true\" to \"false\".");
		says(console, "tc setreplant maybe", "use \"true\" or \"false\".");
		assertTrue(read("plugins/CPTreeCap/config.yml").endsWith("replant_trees: false\n"));
	}

	@Test
	void aNewerFileIsAnnouncedAndDownloadedTheSameIsTheLatest() throws Exception {
		// The API sorts by modified time and then by name, so v1.1 is last even if both times
		// match.
		start("CPTreeCap v1.0", "CPTreeCap v1.1");
		says(console, null, "Update available (from v1.0 to v1.1), use /treecapitator update");
		says(user, "tc update?", "An update is available!");
		says(user, "tc update", "You can't use this command.");
		says(console, "tc update", "Updating...\n[CPTreeCap] Downloaded CPTreeCap v1.1");
		assertEquals("CPTreeCap v1.1", read("plugins/update/CPTreeCap.jar"));
		new File(folder, "files/294976/CPTreeCap v1.1.jar").delete();
		// With v1.1 gone the last file is v1.0, equal to the running version, so the check finds
		// nothing newer.
		says(console, "tc update?", "Your version is the lastest! 1.0 - 1.0");
		says(console, "tc update", "Your version is the lastest!");
	}

	@Test
	void theApiDownStillStartsAndAnswers() throws Exception {
		// The API is stopped before start, so the plug-in's update check is refused, yet the
		// plug-in still enables.
		api.stop(0);
		start();
		says(console, null, "Could not check updates at http://localhost:");
		says(console, null, "Connection refused\n[CPTreeCap] Enabled");
		// null is the latest version that the failed check left unset.
		says(console, "tc update?", "Your version is the lastest! 1.0 - null");
	}
}
