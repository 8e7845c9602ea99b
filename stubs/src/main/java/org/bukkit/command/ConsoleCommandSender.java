// Stand-in: the console, with every permission; prints what it is sent.
package org.bukkit.command;

public class ConsoleCommandSender extends CommandSender {
	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	@Override
	public void sendMessage(String message) {
		super.sendMessage(message);
		System.out.println(message.replaceAll("\u00A7.", ""));
	}
}
