package com.jm.co.shallwead.sdk;

import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.net.Network;
import com.cyrelix.syvelin.protocol.CacheRequest;
import com.cyrelix.syvelin.system.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cache files by type and key, in ExSDKManager's cache folder: 5 an ad's HTML page, 6 an image of
 * such a page (named as the page refers to it), 10 a full-screen image, 80 a file of the SDK's
 * assets, 90 an image from the web (key = its address). Files come from the ad server
 * (CacheRequest), from the web, or from the jar's assets.
 */
public final class Manager_Cache {
	// The file's path; characters other than letters, digits, '.', '-' and '_' become '_'.
	public static String getFilePath_Cache(int type, String key) {
		try {
			return ExSDKManager.getSyveLinCacheDir().getPath() + "/" + type + "_" + key.replaceAll("[^A-Za-z0-9._-]", "_");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isFileExist(int type, String key) {
		return new File(getFilePath_Cache(type, key)).exists();
	}

	public static void deleteCache(int type, String key) {
		new File(getFilePath_Cache(type, key)).delete();
	}

	/**
	 * Asks the server for the file, telling it the local copy's time; a null buffer means the local
	 * copy is current. Returns whether the file is now cached.
	 */
	public static boolean download_FromServer(int type, String key) {
		try {
			File file = new File(getFilePath_Cache(type, key));
			CacheRequest request = new CacheRequest();
			request.Call_CacheKey = key;
			request.Call_CacheType = type;
			request.Call_DeviceWidth = NetworkUtil.getDisplayWidth();
			request.Call_LocalLastModified = file.exists() ? file.lastModified() : 0L;
			// One more try when the first send fails.
			if (!Network.send(request, 20000) && !Network.send(request, 20000)) {
				return file.exists();
			}
			if (request.Reply_Buffer != null) {
				write(file, request.Reply_Buffer);
			}
			return file.exists();
		} catch (Throwable e) {
			Logger.error(e, "download_FromServer " + type + " " + key);
			return false;
		}
	}

	/**
	 * An image from the web under type 90, fetched once.
	 */
	public static boolean download_FromWeb(String url) {
		File file = new File(getFilePath_Cache(90, url));
		if (file.exists()) {
			return true;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			write(file, readAll(connection.getInputStream()));
			return true;
		} catch (Throwable e) {
			Logger.error(e, "download_FromWeb " + url);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * A file of the SDK (e.g. "assets/syvelin/bg_defaultad.png") under type 80: copied from the
	 * jar's assets when they hold it, otherwise asked from the server.
	 */
	public static boolean download_FromAssetOrServer(String path) {
		File file = new File(getFilePath_Cache(80, path));
		if (file.exists()) {
			return true;
		}
		InputStream in = Manager_Cache.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			return download_FromServer(80, path);
		}
		try {
			write(file, readAll(in));
			return true;
		} catch (IOException e) {
			Logger.error(e, "download_FromAssetOrServer " + path);
			return false;
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
