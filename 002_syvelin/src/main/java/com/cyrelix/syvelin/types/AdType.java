package com.cyrelix.syvelin.types;

/**
 * Which banner view shows an ad (AdHeader.getAdType): the cached HTML page, an Arounders
 * inventory item, or the CityNews lines.
 */
public enum AdType {
	HTML,
	Arounders,
	CityNews
}
