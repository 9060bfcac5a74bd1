package com.jm.co.shallwead.sdk;

import com.cyrelix.syvelin.app.AppContextHolder;

import java.io.File;
import java.io.IOException;

/**
 * The folders of the SyveLin SDK in the app's private storage: one per SDK version for its data
 * files, and the cache folder inside it.
 */
public final class ExSDKManager {
	public static File getSyveLinVerDir() throws IOException {
		return makeDir(new File(AppContextHolder.getInstance().getContext().getFilesDir(), "shallwead/syvelin_13"));
	}

	public static File getSyveLinCacheDir() throws IOException {
		return makeDir(new File(getSyveLinVerDir(), "cache"));
	}

	private static File makeDir(File dir) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir.getPath());
		}
		return dir;
	}
}
