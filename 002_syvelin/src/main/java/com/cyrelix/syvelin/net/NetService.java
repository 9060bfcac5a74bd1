package com.cyrelix.syvelin.net;

import com.cyrelix.syvelin.app.AppContextHolder;
import com.jm.co.shallwead.sdk.smm.SMMClass;

/**
 * The ad server's address and the settings its messages are sent with. The system property
 * "syvelin.server" (host:port) replaces host and port, e.g. to reach a test server on this
 * machine.
 */
public final class NetService {
	private static String host = null;
	private static String backupHost = null;
	private static int port = 0;
	private static String platformName = "";
	private static boolean whitelisted = false;

	public static void init(ContextProvider provider, String mainHost, String secondHost, int serverPort,
			SMMClass[] slots, String platform, boolean isWhitelisted) {
		AppContextHolder.setContextProvider(provider);
		SMMClass.setClasses(slots);
		host = mainHost;
		backupHost = secondHost;
		port = serverPort;
		String server = System.getProperty("syvelin.server");
		if (server != null && server.indexOf(':') > 0) {
			host = server.substring(0, server.lastIndexOf(':'));
			backupHost = host;
			port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1).trim());
		}
		platformName = platform;
		whitelisted = isWhitelisted;
	}

	static String getHost() {
		return host;
	}

	static String getBackupHost() {
		return backupHost;
	}

	static int getPort() {
		return port;
	}

	static String getPlatformName() {
		return platformName;
	}

	public static boolean isWhitelisted() {
		return whitelisted;
	}
}
