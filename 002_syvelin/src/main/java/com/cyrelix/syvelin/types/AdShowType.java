package com.cyrelix.syvelin.types;

/**
 * How an ad is shown: as an HTML page in the banner, or full screen.
 */
public enum AdShowType {
	HTMLBanner,
	Full
}
