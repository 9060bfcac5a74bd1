/** Stand-in for the LP point server: the five /sdk/service/ calls of the LP SDK, over HTTP on this machine. */
package com.selnolio.lpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Campaigns and media come from lp-server/campaigns.tsv and lp-server/media.tsv. Joins, completions
 * and inquiries are remembered while the server runs: a second join of the same device and campaign
 * reports clicked_yn 1, a completed campaign answers 202, an ended one 201.
 */
public class LpPointServer {
	/** Reply codes besides 0 (success), 201 (ended) and 202 (already taken part). */
	static final int UNKNOWN_MEDIA = 101, BAD_EV = 102, UNKNOWN_CAMPAIGN = 103, NOT_JOINED = 203;

	private final Map<String, String[]> media = new LinkedHashMap<>();
	private final List<String[]> campaigns = new ArrayList<>();
	private final Set<String> ended = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> joins = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> completions = Collections.synchronizedSet(new HashSet<String>());
	private final List<Map<String, String>> inquiries = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private HttpServer server;

	// campaigns.tsv columns
	private static final int C_ID = 0, TITLE = 1, DESC = 2, TYPE = 3, TYPE_NM = 4, POINT = 5, OS = 6, PKG = 7,
			MARKET = 8, ACTION = 9, POPULARITY = 10, REG_DATE = 11, BANNER = 12;
	// media.tsv columns
	private static final int M_KEY = 1, M_STATE = 2, M_REWARD = 3, M_UNIT_NM = 4, M_UNIT = 5;

	public LpPointServer() throws IOException {
		for (String[] row : readTsv("lp-server/media.tsv"))
			media.put(row[0], row);
		campaigns.addAll(readTsv("lp-server/campaigns.tsv"));
	}

	/** Starts on 127.0.0.1 at the port (0 = a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	/** Ends a campaign: joins and completions of it answer 201 from now on. */
	public void endCampaign(String cId) {
		ended.add(cId);
	}

	/** Sets a media's publish state ("H" hides its ads). */
	public void setMediaState(String mediaId, String state) {
		media.get(mediaId)[M_STATE] = state;
	}

	/** The inquiries received so far, each as its decrypted fields. */
	public List<Map<String, String>> inquiries() {
		return new ArrayList<>(inquiries);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				JSONObject posted = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
				for (Iterator<String> keys = posted.keys(); keys.hasNext();) {
					String key = keys.next();
					q.put(key, String.valueOf(posted.get(key)));
				}
			}
			log(ex.getRequestMethod() + " " + path + " " + q);
			if (path.startsWith("/sdk/banner/")) {
				String cId = path.substring("/sdk/banner/".length()).replace(".png", "");
				String[] c = campaign(cId);
				if (c == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "image/png", readAll(LpPointServer.class.getClassLoader().getResourceAsStream("lp-server/" + c[BANNER])));
				}
				return;
			}
			Map<String, Object> reply;
			switch (path) {
			case "/sdk/service/adpublishstate.php": reply = publishState(q); break;
			case "/sdk/service/adlist.php": reply = adList(q, ex); break;
			case "/sdk/service/adjoin.php": reply = join(q); break;
			case "/sdk/service/adcpicomplete.php": reply = complete(q); break;
			case "/sdk/service/userqna.php": reply = inquiry(q); break;
			default:
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String body = new JSONObject(reply).toString();
			log("  -> " + body);
			send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private Map<String, Object> publishState(Map<String, String> q) {
		String[] m = media.get(q.get("media_id"));
		Map<String, Object> r = new LinkedHashMap<>();
		if (m == null)
			return result(UNKNOWN_MEDIA);
		r.put("result", "0");
		r.put("state", m[M_STATE]);
		r.put("total_count", String.valueOf(listed("a").size()));
		r.put("reward_yn", m[M_REWARD]);
		return r;
	}

	/** Page "start" (from 1) of "page_count" ads for the os, in the order "sort" asks for. */
	private Map<String, Object> adList(Map<String, String> q, HttpExchange ex) {
		String[] m = media.get(q.get("media_id"));
		if (m == null)
			return result(UNKNOWN_MEDIA);
		List<String[]> list = listed(q.get("os"));
		int sort = intOf(q.get("sort"), 0);
		if (sort == 1)
			list.sort(Comparator.comparingInt((String[] c) -> Integer.parseInt(c[POPULARITY])).reversed());
		else if (sort == 2)
			list.sort(Comparator.comparing((String[] c) -> c[REG_DATE]).reversed());
		else if (sort == 3)
			list.sort(Comparator.comparingInt((String[] c) -> Integer.parseInt(c[POINT])).reversed());
		int count = Math.max(1, intOf(q.get("page_count"), 20));
		int from = (Math.max(1, intOf(q.get("start"), 1)) - 1) * count;
		String self = "http://" + ex.getLocalAddress().getAddress().getHostAddress() + ":" + ex.getLocalAddress().getPort();
		List<Object> items = new ArrayList<>();
		for (int i = from; i < Math.min(list.size(), from + count); i++) {
			String[] c = list.get(i);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("c_id", c[C_ID]);
			item.put("c_title", c[TITLE]);
			item.put("c_desc", c[DESC]);
			item.put("banner", self + "/sdk/banner/" + c[C_ID] + ".png");
			item.put("ad_type", c[TYPE]);
			item.put("ad_type_nm", c[TYPE_NM]);
			item.put("user_point", Integer.parseInt(c[POINT]));
			item.put("os", c[OS]);
			item.put("package", c[PKG]);
			items.add(item);
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("result", "0");
		r.put("total_count", list.size());
		r.put("unit_nm", m[M_UNIT_NM]);
		r.put("unit", m[M_UNIT]);
		r.put("items", items);
		return r;
	}

	private Map<String, Object> join(Map<String, String> q) {
		Map<String, String> ev = new LinkedHashMap<>();
		Map<String, Object> err = checkEv(q, ev);
		if (err != null)
			return err;
		String[] c = campaign(ev.get("c_id"));
		String key = ev.get("c_id") + "|" + ev.get("adid");
		if (ended.contains(c[C_ID]))
			return result(201);
		if (completions.contains(key))
			return result(202);
		boolean clicked = !joins.add(key);
		Map<String, Object> r = result(0);
		r.put("clicked_yn", clicked ? 1 : 0);
		r.put("market_url", c[MARKET]);
		r.put("action_desc", c[ACTION]);
		return r;
	}

	private Map<String, Object> complete(Map<String, String> q) {
		Map<String, String> ev = new LinkedHashMap<>();
		Map<String, Object> err = checkEv(q, ev);
		if (err != null)
			return err;
		String key = ev.get("c_id") + "|" + ev.get("adid");
		if (ended.contains(ev.get("c_id")))
			return result(201);
		if (completions.contains(key))
			return result(202);
		if (!joins.contains(key))
			return result(NOT_JOINED);
		completions.add(key);
		return result(0);
	}

	private Map<String, Object> inquiry(Map<String, String> q) {
		Map<String, String> ev = new LinkedHashMap<>();
		Map<String, Object> err = checkEv(q, ev);
		if (err != null)
			return err;
		ev.put("media_id", q.get("media_id"));
		ev.put("sdk_ver", q.get("sdk_ver"));
		inquiries.add(ev);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("result", "0");
		return r;
	}

	/** Decrypts "ev" with the media's session key into out; returns the error reply, or null. */
	private Map<String, Object> checkEv(Map<String, String> q, Map<String, String> out) {
		String[] m = media.get(q.get("media_id"));
		if (m == null)
			return result(UNKNOWN_MEDIA);
		try {
			out.putAll(parseQuery(decrypt(q.get("ev"), m[M_KEY])));
		} catch (Exception e) {
			return result(BAD_EV);
		}
		if (!out.containsKey("adid"))
			return result(BAD_EV);
		if (campaign(out.get("c_id")) == null)
			return result(UNKNOWN_CAMPAIGN);
		return null;
	}

	/** AES-128/CBC/PKCS5, the session key (UTF-8, 16 bytes, zero-filled) as key and IV, Base64 text. */
	static String decrypt(String ev, String sessionKey) throws Exception {
		byte[] k = Arrays.copyOf(sessionKey.getBytes(StandardCharsets.UTF_8), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
		return new String(cipher.doFinal(Base64.getDecoder().decode(ev)), StandardCharsets.UTF_8);
	}

	private List<String[]> listed(String os) {
		List<String[]> list = new ArrayList<>();
		for (String[] c : campaigns)
			if (!ended.contains(c[C_ID]) && c[OS].equals(os))
				list.add(c);
		return list;
	}

	private String[] campaign(String cId) {
		for (String[] c : campaigns)
			if (c[C_ID].equals(cId))
				return c;
		return null;
	}

	private static Map<String, Object> result(int code) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("result", code);
		return r;
	}

	private static int intOf(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return def;
		}
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query == null || query.isEmpty())
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static List<String[]> readTsv(String resource) throws IOException {
		List<String[]> rows = new ArrayList<>();
		InputStream in = LpPointServer.class.getClassLoader().getResourceAsStream(resource);
		if (in == null)
			throw new IOException("missing " + resource);
		for (String line : new String(readAll(in), StandardCharsets.UTF_8).split("\n")) {
			if (!line.isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		}
		return rows;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void log(String line) {
		if (Boolean.getBoolean("lp.server.log"))
			System.out.println("[lp-server] " + line);
	}

	/** Runs the server alone: java com.selnolio.lpserver.LpPointServer [port]. */
	public static void main(String[] args) throws IOException {
		int port = new LpPointServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("LP point server on http://127.0.0.1:" + port);
	}
}
