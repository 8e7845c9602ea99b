// Stand-in: a sender, its permissions and the messages it was sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandSender {
	private final List<String> permissions;
	private final List<String> messages = new ArrayList<>();

	public CommandSender(String... permissions) {
		this.permissions = Arrays.asList(permissions);
	}

	/**
	 * Only listed names count, without Bukkit's permission defaults.
	 */
	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}

	public void sendMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
