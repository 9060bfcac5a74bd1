package com.cyrelix.syvelin.model;

import com.cyrelix.syvelin.persist.BaseModule;

/**
 * One command of an ad: its kind and the package name it names.
 */
public class AdCommand extends BaseModule {
	public InstallCheckKind kind = InstallCheckKind.CheckInstall;
	public String value = "";
}
