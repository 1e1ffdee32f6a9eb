/*
 * Stand-in for the app's content server, which can't be had here. It serves the API that Json.java
 * reads, built on each request from the files of a data folder (one <code>.txt per language, see
 * stubs/data):
 *   GET /api/latest/<code>          {"latest":"N"}
 *   GET /api/sections?code=<code>   {"sections":[{"Id":1,"Translated":"..."}, ...]}
 *   GET /api/paragraphs?code=<code> {"paragraphs":[{"No":1,"Explanation":"...","Evidence":"...","Section":{"Translated":"..."}}, ...]}
 *   GET /api/words?code=<code>      {"words":[{"Name":"..."}, ...]}
 * Anything else answers 404. Run: java stubs/server/contentserver/ContentServer.java <data folder> [port]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
	public static final int PORT = 8765;
	private final File data;
	private final HttpServer server;

	public ContentServer(File data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery());
				byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The JSON answer for a request, or null when the data folder holds no such thing. */
	private String answer(String path, String query) throws IOException {
		String[] parts = path.split("/");
		String kind = parts.length > 2 ? parts[2] : "";
		String code = kind.equals("latest") && parts.length == 4 ? parts[3]
				: query != null && query.startsWith("code=") ? query.substring(5) : "";
		File file = new File(data, code + ".txt");
		if (!code.matches("[a-z]+") || !file.isFile())
			return null;
		Map<String, String> sections = new HashMap<String, String>();
		StringBuilder items = new StringBuilder();
		String latest = null;
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("S"))
				sections.put(f[1], f[2]);
			else if (f[0].equals("latest"))
				latest = f[1];
		}
		for (String line : lines) {
			String[] f = line.split("\\|", -1);
			String item = null;
			if (kind.equals("sections") && f[0].equals("S"))
				item = "{\"Id\":" + Integer.parseInt(f[1]) + ",\"Translated\":" + quote(f[2]) + "}";
			else if (kind.equals("paragraphs") && f[0].equals("P"))
				item = "{\"No\":" + Integer.parseInt(f[1]) + ",\"Explanation\":" + quote(f[3]) + ",\"Evidence\":"
						+ quote(f[4]) + ",\"Section\":{\"Translated\":" + quote(sections.get(f[2])) + "}}";
			else if (kind.equals("words") && f[0].equals("W"))
				item = "{\"Name\":" + quote(f[1]) + "}";
			if (item != null)
				items.append(items.length() == 0 ? "" : ",").append(item);
		}
		if (kind.equals("latest"))
			return latest == null ? null : "{\"latest\":" + quote(latest) + "}";
		if (!kind.equals("sections") && !kind.equals("paragraphs") && !kind.equals("words"))
			return null;
		return "{\"" + kind + "\":[" + items + "]}";
	}

	/** A JSON string; characters past ASCII are written as \\u escapes. */
	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
		new ContentServer(new File(args[0]), port);
		System.out.println("Content server on http://localhost:" + port + "/api/ serving " + args[0]);
	}
}
