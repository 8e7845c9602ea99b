// Stand-in: chat colours.
package org.bukkit;

/**
 * Only four of Bukkit's colours and formats exist here.
 */
public enum ChatColor {
	DARK_GREEN, GREEN, BLUE, BOLD;

	@Override
	public String toString() {
		return "\u00A7" + "2a9l".charAt(ordinal());
	}
}
