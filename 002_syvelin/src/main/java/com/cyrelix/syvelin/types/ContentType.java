package com.cyrelix.syvelin.types;

/**
 * What an ad's content is; an ad of type None does not answer clicks.
 */
public enum ContentType {
	Image,
	LinkURL,
	None
}
