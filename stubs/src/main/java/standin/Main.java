// The start: the stand-in server here, an example tree felled, then console lines from standard input.
package standin;

import java.io.File;
import java.util.Scanner;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Main {
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.start();

		// Birch logs on dirt under leaves; a survival player breaks the bottom log.
		World world = new World();
		world.getBlockAt(0, 0, 0).setType(Material.DIRT);
		for (int y = 1; y <= 5; y++) {
			world.getBlockAt(0, y, 0).setType(y < 5 ? Material.LOG : Material.LEAVES);
			world.getBlockAt(0, y, 0).setData((byte) 2);
		}
		Player player = new Player(world, GameMode.SURVIVAL, "cristreecapitator.user");
		server.breakBlock(player, world.getBlockAt(0, 1, 0));
		System.out.println("Player was told: " + player.getMessages());
		for (int y = 5; y >= 0; y--) {
			System.out.println("y " + y + ": " + world.getBlockAt(0, y, 0).getType() + " " + world.getBlockAt(0, y, 0).getData());
		}

		Scanner input = new Scanner(System.in);
		while (input.hasNextLine()) {
			String line = input.nextLine();
			if (!line.trim().isEmpty()) {
				server.dispatchCommand(server.getConsoleSender(), line);
			}
		}
		server.stop();
	}
}
