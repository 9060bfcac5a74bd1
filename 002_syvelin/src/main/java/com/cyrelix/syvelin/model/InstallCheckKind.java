package com.cyrelix.syvelin.model;

/**
 * What an ad command asks about a package: track its install after a click, show the ad only
 * where it is installed, or only where it is not.
 */
public enum InstallCheckKind {
	CheckInstall,
	InstalledOnly,
	NotInstalledOnly
}
