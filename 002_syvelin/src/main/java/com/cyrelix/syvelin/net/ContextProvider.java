package com.cyrelix.syvelin.net;

import android.content.Context;

/**
 * Gives the application context the SDK was initialized with.
 */
public interface ContextProvider {
	Context getContext();
}
