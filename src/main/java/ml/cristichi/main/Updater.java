/*
 * Reads a project's file list from a files API once, in the constructor, and keeps the last
 * entry's name, version, release type and link for the getters. The version is compared with the
 * plug-in's own. With DEFAULT and a difference, the file is copied into the server's update folder
 * under the running plug-in file's name. Any exception ends in FAIL with a logged warning, and
 * fields not yet reached stay null.
 */
package ml.cristichi.main;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.java.JavaPlugin;

import com.google.gson.Gson;

// Finds the project's newest file on the server-mods files API; DEFAULT downloads it.
public class Updater {
	public enum UpdateType { DEFAULT, NO_DOWNLOAD }
	public enum UpdateResult { SUCCESS, NO_UPDATE, UPDATE_AVAILABLE, FAIL }
	public enum ReleaseType { ALPHA, BETA, RELEASE }

	// One file in the API's answer
	private static class Archivo {
		String name;
		String downloadUrl;
		String releaseType;
	}

	private UpdateResult result;
	private String latestName;
	private String latestVersion;
	private ReleaseType latestType;
	private String latestLink;

	public Updater(JavaPlugin plugin, int projectId, File file, UpdateType type, boolean announce) {
		// A setting, pointed at the local stand-in in tests and tries
		String host = System.getProperty("updater.host", "https://servermods.forgesvc.net");
		try (InputStream entrada = new URL(host + "/servermods/files?projectIds=" + projectId).openStream()) {
			// Oldest first: the newest file is the last, its version after the last " v" of its name.
			Archivo[] archivos = new Gson().fromJson(new InputStreamReader(entrada, StandardCharsets.UTF_8), Archivo[].class);
			// An empty list throws here and so ends as FAIL.
			Archivo ultimo = archivos[archivos.length - 1];
			latestName = ultimo.name;
			// The match is greedy: "CPTreeCap v1.1" gives "1.1", and a name without " v" stays
			// whole.
			latestVersion = ultimo.name.replaceFirst(".* v", "");
			// A missing or unknown type throws, so the result becomes FAIL.
			latestType = ReleaseType.valueOf(ultimo.releaseType.toUpperCase());
			latestLink = ultimo.downloadUrl;
			// This is plain string equality, so an older remote version also counts as an update.
			result = latestVersion.equals(plugin.getDescription().getVersion()) ? UpdateResult.NO_UPDATE : UpdateResult.UPDATE_AVAILABLE;
			if (result == UpdateResult.UPDATE_AVAILABLE && type == UpdateType.DEFAULT) {
				File destino = new File(plugin.getServer().getUpdateFolderFile(), file.getName());
				destino.getParentFile().mkdirs();
				try (InputStream descarga = new URL(latestLink).openStream()) {
					Files.copy(descarga, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				// SUCCESS means the file was downloaded; a failed copy never gets here and ends as
				// FAIL, with the latest fields already set.
				result = UpdateResult.SUCCESS;
				if (announce) {
					plugin.getLogger().info("Downloaded " + latestName + " into " + destino);
				}
			}
		} catch (Exception e) {
			result = UpdateResult.FAIL;
			plugin.getLogger().warning("Could not check updates at " + host + ": " + e);
		}
	}

	public UpdateResult getResult() {
		return result;
	}

	public String getLatestName() {
		return latestName;
	}

	public String getVersionPluginVersion() {
		return latestVersion;
	}

	public ReleaseType getLatestType() {
		return latestType;
	}

	public String getLatestFileLink() {
		return latestLink;
	}
}
