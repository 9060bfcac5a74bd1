package com.cyrelix.syvelin.model;

import com.cyrelix.syvelin.persist.BaseModule;
import com.cyrelix.syvelin.types.AdShowType;
import com.cyrelix.syvelin.types.AdType;
import com.cyrelix.syvelin.types.ContentType;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.StringCollection;

import java.util.ArrayList;

/**
 * An ad as the server describes it. mGeoLocType 0 means no geo target; otherwise the ad is meant
 * for the box of mGeoRadius around mGeoLatitude/mGeoLongtitude. Two headers are the same ad when
 * their keys are equal, so a header read back from the session file finds its stored copy.
 */
public class AdHeader extends BaseModule {
	public String mAdKey = "";
	public String mTitle = "";
	public String mDescription = "";
	public String mLinkURL = "";
	public AdType mAdType = AdType.HTML;
	public AdShowType mShowType = AdShowType.HTMLBanner;
	public ContentType mContentType = ContentType.LinkURL;
	public int mGeoLocType = 0;
	public boolean mShowable = false;
	public long mAd_EndTime = 0;
	public long mAd_DailyBudget = 0;
	public long mDownloadedTime = 0;
	public double mGeoLatitude = 0;
	public double mGeoLongtitude = 0;
	public double mGeoRadius = 0;
	public String mIconURL = "";
	public String mBannerURL = "";
	public StringCollection mAdHTMLBannerImageIDXs = new StringCollection();
	public AdHeaderCollection mCommands = new AdHeaderCollection(AdCommand.class);

	public AdType getAdType() {
		return mAdType;
	}

	public boolean hasGeoTarget() {
		return mGeoLocType != 0;
	}

	// "tstore://" followed by the product id.
	public boolean isTStoreAd() {
		return mLinkURL.trim().startsWith("tstore://");
	}

	public boolean isMultiDownload() {
		return isTStoreAd();
	}

	public boolean isMarketAd() {
		return mLinkURL.startsWith("market://") || mLinkURL.contains("play.google.com/store/apps/");
	}

	public String getName() {
		return mTitle;
	}

	public ArrayList<AdCommand> getCommands() {
		ArrayList<AdCommand> commands = new ArrayList<AdCommand>();
		for (Object command : (Iterable) mCommands) {
			commands.add((AdCommand) command);
		}
		return commands;
	}

	// The first command of the kind, or null.
	public AdCommand getCommand(InstallCheckKind kind) {
		for (AdCommand command : getCommands()) {
			if (command.kind == kind) {
				return command;
			}
		}
		return null;
	}

	// An Arounders item: its icon and banner addresses.
	public void setImageUrls(String iconUrl, String bannerUrl) {
		mAdType = AdType.Arounders;
		mIconURL = iconUrl;
		mBannerURL = bannerUrl;
	}

	public String getIconUrl() {
		return mIconURL;
	}

	public String getBannerUrl() {
		return mBannerURL;
	}

	public String getFirstImageUrl() {
		return mIconURL;
	}

	public String getSecondImageUrl() {
		return mBannerURL;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AdHeader && ((AdHeader) other).mAdKey.equals(mAdKey);
	}

	@Override
	public int hashCode() {
		return mAdKey.hashCode();
	}
}
