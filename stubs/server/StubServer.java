/*
 * Stand-in for the app's own back end (the PHP scripts under json_41 and new_json1 on the hosts that the
 * app names), which can't be had. One JDK HttpServer on port 80 and one HttpsServer on port 443, at the
 * address that the hosts file (-Djdk.net.hosts.file=stubs/hosts) gives those hosts. A request is answered by
 * the script that its file name picks (create_new.php, get_message.php ...), from the posted form, with a
 * JSON array; the state lives in memory for the life of the JVM. Any other GET (the image URLs it hands out)
 * gets one plain placeholder picture. The scripts are in the classes beside this one, one class an area.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** One server script: the posted form in, the rows of the JSON array out. */
	public interface Script {
		List<Map<String, String>> run(Map<String, String> form);
	}

	public static final Map<String, Script> scripts = new HashMap<String, Script>();

	/** The accounts by user id, each with the fields of the app's my_tbl and its password. */
	public static final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();

	/** The groups by group id, each with group_id, group_name and group_image. */
	public static final Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();

	/** The members' user ids of each group, by group id. */
	public static final Map<String, List<String>> groupMembers = new LinkedHashMap<String, List<String>>();

	/** Where a picture is served: the URL that the scripts hand out for a user or a message. */
	public static final String IMAGE_URL = "http://oiichat-server.example/images/";

	static {
		Accounts.register(scripts);
		Profile.register(scripts);
		People.register(scripts);
		Chat.register(scripts);
		Groups.register(scripts);
		Wall.register(scripts);
	}

	/** Starts the server once per JVM; later calls, from any class loader, find it running. */
	public static synchronized void start() throws Exception {
		if (System.getProperties().containsKey("stubs.server")) {
			return;
		}
		InetAddress address = InetAddress.getByName("chat-server.example");
		HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/stub.p12")) {
			keyStore.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "stubpass".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		System.getProperties().put("stubs.server", address.getHostAddress());
		log("listening on " + address.getHostAddress() + ":80 and :443");
	}

	static void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> form = form(exchange);
			// a session or a password is taken over https only
			if (!(exchange instanceof HttpsExchange) && (form.containsKey("session_id") || form.containsKey("password"))) {
				log("refused over http " + path);
				exchange.sendResponseHeaders(403, -1);
				return;
			}
			// a script that several functions share is registered once a function, as "name.php#function"
			Script script = scripts.get(name + "#" + form.get("function"));
			if (script == null) {
				script = scripts.get(name);
			}
			byte[] body;
			String type;
			if (script == null) {
				if (!exchange.getRequestMethod().equals("GET")) {
					log("no script " + path);
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				body = Files.readAllBytes(Paths.get("stubs/placeholder.png"));
				type = "image/png";
			} else {
				List<Map<String, String>> rows;
				synchronized (users) {
					rows = script.run(form);
				}
				log(name + " " + form + " -> " + json(rows));
				body = json(rows).getBytes("UTF-8");
				type = "application/json; charset=UTF-8";
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			log("error " + e);
			exchange.close();
		}
	}

	static Map<String, String> form(HttpExchange exchange) throws Exception {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "ISO-8859-1";
		String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			body = query + "&" + body;
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		return form;
	}

	/** The JSON array of rows, every value a string, as the app's scripts answer. */
	static String json(List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> row : rows) {
			sb.append(sb.length() > 1 ? ",{" : "{");
			String comma = "";
			for (Map.Entry<String, String> e : row.entrySet()) {
				sb.append(comma).append(quote(e.getKey())).append(':').append(quote(String.valueOf(e.getValue())));
				comma = ",";
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** One row of the answer, from name and value pairs. */
	public static Map<String, String> row(String... pairs) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	/** A one-row answer. */
	public static List<Map<String, String>> answer(String... pairs) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(row(pairs));
		return rows;
	}

	/** The account whose session_id and password the form carries, or null. */
	public static Map<String, String> signedIn(Map<String, String> form) {
		Map<String, String> user = users.get(String.valueOf(form.get("session_id")));
		return user != null && user.get("password").equals(form.get("password")) ? user : null;
	}

	public static void log(String line) {
		System.out.println("[stub server] " + line);
	}
}
