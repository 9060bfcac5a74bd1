/** Stand-in for the Arounders inventory API: the shops near a position, over HTTP on this machine. */
package com.selnolio.stubs.arounders;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Arounders inventory API: answers the form POST to /ad/adRequest.skp (mt, mn =
 * position, r = radius in m, n = most inventories, k = key) with the JSON {"No", "Inventories"} of
 * the shops in arounders/inventories.txt within the radius, nearest first. Image addresses point
 * back at this server (/img/NAME, from the same folder), on the host the client asked for.
 * Run: java -cp CLASSPATH (its classes and org.json) com.selnolio.stubs.arounders.AroundersServer [port]
 */
public final class AroundersServer {
	/**
	 * One shop of the data file.
	 */
	static final class Inventory {
		double latitude, longitude;
		String promotion, url, icon, banner;
		int distance;
	}

	private final List<Inventory> inventories = new ArrayList<Inventory>();
	private HttpServer server;

	public AroundersServer() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(resource("inventories.txt"), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#") || line.trim().length() == 0) {
					continue;
				}
				String[] cols = line.split("\t");
				Inventory inventory = new Inventory();
				inventory.latitude = Double.parseDouble(cols[0]);
				inventory.longitude = Double.parseDouble(cols[1]);
				inventory.promotion = cols[2];
				inventory.url = cols[3];
				inventory.icon = cols[4];
				inventory.banner = cols[5].equals("-") ? "" : cols[5];
				inventories.add(inventory);
			}
		} finally {
			reader.close();
		}
	}

	private static InputStream resource(String name) {
		return AroundersServer.class.getClassLoader().getResourceAsStream("arounders/" + name);
	}

	/**
	 * Starts on 127.0.0.1 and the given port (0 = any free one); returns the port.
	 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ad/adRequest.skp", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answerInventories(exchange);
			}
		});
		server.createContext("/img/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answerImage(exchange);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answerInventories(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		System.out.println("[arounders] " + exchange.getRequestMethod() + " adRequest.skp " + form);
		String reply;
		try {
			if (!"POST".equals(exchange.getRequestMethod()) || form.get("k") == null || form.get("k").length() == 0) {
				throw new IllegalArgumentException("POST with a key expected");
			}
			if (form.get("mt") == null || form.get("mn") == null) {
				throw new IllegalArgumentException("position (mt, mn) expected");
			}
			double latitude = Double.parseDouble(form.get("mt"));
			double longitude = Double.parseDouble(form.get("mn"));
			int radius = form.containsKey("r") ? Integer.parseInt(form.get("r")) : 2000;
			int most = form.containsKey("n") ? Integer.parseInt(form.get("n")) : 5;
			reply = inventoriesJson(near(latitude, longitude, radius, most), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/");
		} catch (RuntimeException e) {
			reply = "error " + e.getMessage();
		}
		send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes("UTF-8"));
	}

	/**
	 * The shops within radius m of the position, nearest first, at most most of them; each with its
	 * distance rounded up to 100 m (at least 100).
	 */
	List<Inventory> near(double latitude, double longitude, int radius, int most) {
		List<Inventory> found = new ArrayList<Inventory>();
		for (Inventory inventory : inventories) {
			double meters = distance(latitude, longitude, inventory.latitude, inventory.longitude);
			if (meters <= radius) {
				Inventory copy = new Inventory();
				copy.latitude = inventory.latitude;
				copy.longitude = inventory.longitude;
				copy.promotion = inventory.promotion;
				copy.url = inventory.url;
				copy.icon = inventory.icon;
				copy.banner = inventory.banner;
				copy.distance = Math.max(100, (int) Math.ceil(meters / 100) * 100);
				found.add(copy);
			}
		}
		Collections.sort(found, new Comparator<Inventory>() {
			@Override
			public int compare(Inventory a, Inventory b) {
				return a.distance - b.distance;
			}
		});
		return found.size() > most ? found.subList(0, most) : found;
	}

	// Great-circle distance in m.
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String inventoriesJson(List<Inventory> found, String imageBase) {
		JSONArray list = new JSONArray();
		for (Inventory inventory : found) {
			list.put(new JSONObject()
					.put("Url", inventory.url)
					.put("Promotion", inventory.promotion)
					.put("Icon", imageBase + inventory.icon)
					.put("Banner", inventory.banner.length() > 0 ? imageBase + inventory.banner : "")
					.put("Distance", inventory.distance));
		}
		return new JSONObject().put("No", found.size()).put("Inventories", list).toString();
	}

	private void answerImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/img/".length());
		InputStream in = name.contains("/") ? null : resource(name);
		System.out.println("[arounders] GET /img/" + name + (in == null ? " 404" : ""));
		if (in == null) {
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			send(exchange, 200, "image/png", readAll(in));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = new AroundersServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Arounders stand-in on http://127.0.0.1:" + port + "/ad/adRequest.skp");
	}
}
