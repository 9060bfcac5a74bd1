package com.cyrelix.syvelin.model;

import com.cyrelix.syvelin.persist.BaseModule;

/**
 * A position, whether it is known, and its address lines in English and Korean.
 */
public class LocationInfo extends BaseModule {
	public boolean mKnowLocation = false;
	public double mLatitude = 0;
	public double mLongtitude = 0;
	public String mAddressLineEnglish = "";
	public String mAddressLineKorean = "";
}
