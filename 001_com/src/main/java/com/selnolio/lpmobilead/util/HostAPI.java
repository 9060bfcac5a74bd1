package com.selnolio.lpmobilead.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP calls to the point server; each answer is a JSON object, or null when the call failed.
 * The system property lp.server (scheme://host[:port]) replaces the scheme and host of the SDK's
 * addresses; unset, the addresses are used as written.
 */
public class HostAPI {
	private static final int TIMEOUT = 15000;

	/**
	 * Sends the map as a query string.
	 */
	public JSONObject requestJSONHttpGet(String url, Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(DataCoding.getEncodeUtf8(e.getKey()))
			.append("=").append(DataCoding.getEncodeUtf8(e.getValue()));
		}
		String target = serverUrl(url);
		if (query.length() > 0)
			target += (target.contains("?") ? "&" : "?") + query;
		return call(target, null);
	}

	/**
	 * Posts the map as a JSON object.
	 */
	public JSONObject sendJSONHttpPost(String url, Map<String, String> params) {
		return call(serverUrl(url), new JSONObject(params).toString());
	}

	private static String serverUrl(String url) {
		String server = System.getProperty("lp.server");
		if (server == null || server.length() == 0)
			return url;
		int start = url.indexOf("://") + 3;
		int path = url.indexOf('/', start);
		return server + (path < 0 ? "" : url.substring(path));
	}

	private JSONObject call(String url, String body) {
		HttpURLConnection conn = null;
		try {
			LPLog.v((body == null ? "GET " : "POST ") + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LPLog.e("HTTP " + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			in.close();
			String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
			LPLog.v(text);
			return new JSONObject(text);
		} catch (Exception e) {
			LPLog.e("request failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
