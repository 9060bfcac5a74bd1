package com.cyrelix.syvelin.model;

import com.cyrelix.syvelin.persist.BaseModule;

/**
 * One banner view kept for the view report: the app, the ad (empty when none was shown), how long
 * it was seen in ms and where.
 */
public class AdQuery extends BaseModule {
	public String mAppKey = "";
	public String mAppPackage = "";
	public String mAdKey = "";
	public int mDuration = 0;
	public LocationInfo mLocation = new LocationInfo();
}
