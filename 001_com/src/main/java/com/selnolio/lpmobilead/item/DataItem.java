/*
 * Holds one ad entry's fields, set and read through plain accessors, and formats its reward points
 * for display.
 */
package com.selnolio.lpmobilead.item;

import java.text.NumberFormat;

public class DataItem {
	String mCampaignId;
	String mTitle;
	String mDesc;
	String mImageUrl;
	String mAdType;
	String mAdTypeName;
	String mOS;
	String mPackageId;
	/**
	 * Boxed, so it may be null until set; getPointDesc needs it set before it is called.
	 */
	Integer mUserPoint;
	
	public String getCampaignId() {
		return mCampaignId;
	}
	
	public void setCampaignId(String campaignId) {
		mCampaignId = campaignId;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getDesc() {
		return mDesc;
	}
	
	public void setDesc(String desc) {
		mDesc = desc;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
	
	public String getAdType() {
		return mAdType;
	}
	
	public void setAdType(String adType) {
		mAdType = adType;
	}
	
	public String getAdTypeName() {
		return mAdTypeName;
	}
	
	public void setAdTypeName(String adTypeName) {
		mAdTypeName = adTypeName;
	}
	
	public Integer getUserPoint() {
		return mUserPoint;
	}
	
	public void setUserPoint(Integer userPoint) {
		mUserPoint = userPoint;
	}
	
	/**
	 * Adds a space only after a non-empty name and before a non-empty unit, and groups digits by
	 * the default locale. Example: "Cash", 12000 and "P" give "Cash 12,000 P" in an English
	 * locale, while empty name and unit give just "12,000". A null name or unit throws at equals.
	 */
	public String getPointDesc(String rewardName, String rewardUnit){
		rewardName = (!rewardName.equals("")) ? (rewardName + " ") : rewardName;
		String strPoint = NumberFormat.getIntegerInstance().format(mUserPoint);
		rewardUnit = (!rewardUnit.equals("")) ? (" " + rewardUnit) : rewardUnit;
		
		return rewardName + strPoint + rewardUnit;
	}
	
	public String getOS() {
		return mOS;
	}
	
	public void setOS(String OS) {
		mOS = OS;
	}
	
	public String getPackageId() {
		return mPackageId;
	}
	
	public void setPackageId(String packageId) {
		mPackageId = packageId;
	}
}
