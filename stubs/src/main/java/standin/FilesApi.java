// Stand-in for the server-mods files API: serves <folder>/<projectId>/*.jar on a local port.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

public class FilesApi {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	// /servermods/files?projectIds=<id>: its files, oldest first; /servermods/download/<id>/<file>: one
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		String download = "http://localhost:" + server.getAddress().getPort() + "/servermods/download/";
		server.createContext("/servermods/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			if (path.startsWith("/servermods/download/")) {
				body = Files.readAllBytes(new File(folder, path.substring(21)).toPath());
			} else {
				String projectId = exchange.getRequestURI().getQuery().replaceFirst(".*projectIds=", "");
				File[] jars = new File(folder, projectId).listFiles((dir, name) -> name.endsWith(".jar"));
				Arrays.sort(jars = jars == null ? new File[0] : jars, Comparator.comparing(File::lastModified).thenComparing(File::getName));
				JsonArray files = new JsonArray();
				for (File jar : jars) {
					JsonObject file = new JsonObject();
					file.addProperty("name", jar.getName().replaceFirst("\\.jar$", ""));
					file.addProperty("fileName", jar.getName());
					// The type is always release here, whereas the public API gives each file its
					// own type.
					file.addProperty("releaseType", "release");
					file.addProperty("downloadUrl", download + projectId + "/" + URLEncoder.encode(jar.getName(), "UTF-8").replace("+", "%20"));
					files.add(file);
				}
				body = files.toString().getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
