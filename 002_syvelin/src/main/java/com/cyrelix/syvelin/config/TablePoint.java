package com.cyrelix.syvelin.config;

/**
 * One row of ServerConfig's interpolation table: a latitude and the km per degree there.
 */
final class TablePoint {
	long distance;
	double x;
	double y;
}
