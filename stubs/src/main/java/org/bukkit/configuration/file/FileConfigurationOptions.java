// Stand-in: configuration options.
package org.bukkit.configuration.file;

/**
 * Setters only; Bukkit's options also have getters.
 */
public class FileConfigurationOptions {
	boolean copyDefaults;
	String header;
	boolean copyHeader = true;

	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public FileConfigurationOptions header(String value) {
		header = value;
		return this;
	}

	public FileConfigurationOptions copyHeader(boolean value) {
		copyHeader = value;
		return this;
	}
}
