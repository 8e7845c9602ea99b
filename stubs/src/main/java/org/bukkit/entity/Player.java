// Stand-in for a player.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private final World world;
	private final GameMode gameMode;

	public Player(World world, GameMode gameMode, String... permissions) {
		super(permissions);
		this.world = world;
		this.gameMode = gameMode;
	}

	public World getWorld() {
		return world;
	}

	/**
	 * The mode is fixed here, as this stub has no setGameMode.
	 */
	public GameMode getGameMode() {
		return gameMode;
	}
}
