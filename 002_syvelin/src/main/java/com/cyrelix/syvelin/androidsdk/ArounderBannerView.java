/*
 * Builds the banner for one nearby-place ad on a 640x100 canvas and handles taps on it. The
 * constructor picks one of two layouts. If the header has a banner URL, it draws that web image
 * across the width. Otherwise it draws an icon, a background asset, a two-line title and a yellow
 * side label. The canvas starts invisible, and showAd passes it to the owning banner's swap
 * animation.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.view.CanvasView;
import com.cyrelix.syvelin.log.Logger;

final class ArounderBannerView extends BannerAdItem 
{
	ArounderBannerView(SyveLinBanner banner, AdHeader header)
    {
    	super(banner,header, new BannerCanvas(banner.getContext()));
    	((CanvasView)adView).setVisibility(CanvasView.INVISIBLE);
    	
    	// An empty banner URL selects the icon layout in the else branch. A non-empty one draws
    	// the web banner image shifted 15 units left.
    	if(adInfo.getBannerUrl().length() > 0)
    	{
        	Logger.debug("Arounders WebDrawable "+adInfo.getBannerUrl());
        	
    		((CanvasView)adView).addImage(Manager_Image.acquire_WebDrawable(adView,adInfo.getBannerUrl()), -15, 0, 667, 100);
    		
    		// A positive mGeoRadius adds a centered white one-line label. The description passed
    		// to addText is replaced by the formatted distance, and the int cast drops the
    		// fraction, so 1523.7 shows as 1523.
    		if(adInfo.mGeoRadius > 0)
    		{
				TextView body = ((CanvasView)adView).addText(adInfo.mDescription, 20, 535, 0, 100, 35);
				body.setText(String.format("%dm이내",(int)adInfo.mGeoRadius));
				body.setSingleLine();
				body.setGravity(Gravity.CENTER);
				body.setTextColor(Color.WHITE);
				body.setEllipsize(TextUtils.TruncateAt.END);
    		}
    	}
    	else
    	{
			((CanvasView)adView).addImage(Manager_Image.acquire_AssetDrawable(adView,"assets/syvelin/arounders/bg_text_banner.png"), 100, 0, 540, 100);
			
    		((CanvasView)adView).addImage(Manager_Image.acquire_WebDrawable(adView,adInfo.getIconUrl()), 0, 0, 100, 100);
    		
    		
			TextView title = ((CanvasView)adView).addText(adInfo.mTitle, 28, 115, 0, 365, 100);
			title.setLineSpacing(0, 1.17f);
			title.setLines(2);
			title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			title.setTextColor(Color.WHITE);
			
    		// The yellow side label shows the radius the same way when it is positive, and a fixed
    		// text when it is zero or negative.
    		if(adInfo.mGeoRadius > 0)
    		{
				TextView body = ((CanvasView)adView).addText(String.format("내주변\n%dm이내", (int)adInfo.mGeoRadius), 25, 493, 0, 140, 100);
	
				body.setLineSpacing(0, 1.12f);
				body.setTypeface(Typeface.DEFAULT_BOLD);
				body.setLines(2);
				body.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				body.setTextColor(Color.rgb(255, 252, 0));
    		}
    		else
    		{
				TextView body = ((CanvasView)adView).addText("전국 정보", 25, 493, 0, 140, 100);
	
				body.setLineSpacing(0, 1.12f);
				body.setTypeface(Typeface.DEFAULT_BOLD);
				body.setLines(2);
				body.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				body.setTextColor(Color.rgb(255, 252, 0));
    		}
    	}
    }

	@Override
	final void releaseView()
    {
    	((CanvasView)adView).removeAllViews();
    	super.releaseView();
    }
    
	@Override
	final void onClickAd()
    {
   		// With location permitted, the link always opens. Otherwise it opens only when r < 0.8, so
   		// about four taps in five open it and the rest show ArounderDialog; for example, r = 0.93
   		// without permission goes to the dialog.
   		double r = Math.random();
   		Logger.debug("IsArounder Permitted:"+SyveLin.isLocationPermitted()+" r:"+r);
    	
   		if(SyveLin.isLocationPermitted()  || r < 0.8)
    	{
    		// The ad key is registered with the connect timeout before the viewer starts.
    		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
    		// activity.
    		AdViewFlusher.registerContentView(adInfo.mAdKey, SyveLin.getConnectTimeout());
    		
    		Intent viewIntent = new Intent("android.intent.action.VIEW", 
                    Uri.parse(adInfo.mLinkURL));
    		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		banner.getContext().startActivity(viewIntent);
    	}
    	else
    	{
    		Logger.debug("open Dialog_Arounders "+adInfo.mTitle);
    		new ArounderDialog(banner.getContext(), adInfo).show();
    	}
    }
    
	@Override
	final void showAd()
    {
    	banner.animateAdSwap();
    }
}
