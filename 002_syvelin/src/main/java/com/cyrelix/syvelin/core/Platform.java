package com.cyrelix.syvelin.core;

/**
 * The platform a message is sent from.
 */
public enum Platform {
	AndroidApp
}
