package com.cyrelix.syvelin.model;

import com.cyrelix.syvelin.persist.BaseModule;
import com.cyrelix.syvelin.types.AdShowType;
import com.cyrelix.syvelin.types.ContentType;

/**
 * An ad the device already holds, as reported when asking for downloadable ads.
 */
public class DownloadedAdInfo extends BaseModule {
	public String mAdKey = "";
	public AdShowType mShowType = AdShowType.HTMLBanner;
	public ContentType mContentType = ContentType.None;
	public int mGeoLocType = 0;
	public long mDownloadTime = 0;
}
