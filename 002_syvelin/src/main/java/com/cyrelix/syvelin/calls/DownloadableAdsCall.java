package com.cyrelix.syvelin.calls;

import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.model.DownloadedAdInfo;
import com.cyrelix.syvelin.model.LocationInfo;
import com.cyrelix.syvelin.types.AdShowType;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.StringCollection;

/**
 * Reports the ads held and asks which ads of a show type can be downloaded, and when to ask again.
 */
public class DownloadableAdsCall extends BaseMessage {
	public AdShowType Call_ShowType = AdShowType.HTMLBanner;
	public LocationInfo Call_Location = new LocationInfo();
	public AdHeaderCollection Call_DownloadedAds = new AdHeaderCollection(DownloadedAdInfo.class);

	public StringCollection Reply_DownloadableAds = new StringCollection();
	public long Reply_DownloadTime = 0;
}
