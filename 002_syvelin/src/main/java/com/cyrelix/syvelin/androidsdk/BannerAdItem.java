/*
 * Base for one ad view in a banner slot: subclasses show the ad and handle clicks, and releaseView
 * detaches the view from any ViewGroup parent and frees images acquired with the view as owner.
 */
package com.cyrelix.syvelin.androidsdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.syvelin.model.AdHeader;

abstract class BannerAdItem {
	SyveLinBanner banner;
	AdHeader adInfo;
	View adView;
	
	abstract void showAd();
	abstract void onClickAd();
	
	BannerAdItem(SyveLinBanner container, AdHeader header, View view)
	{
		banner = container;
		adInfo = header;
		adView = view;
	}
	
	void releaseView()
	{
		ViewParent parent = adView.getParent();
		if(parent!=null)
		{
			if(parent instanceof ViewGroup)
			{
				((ViewGroup)parent).removeView(adView);
			}
		}

		Manager_Image.releaseAll(adView);
	}
}
