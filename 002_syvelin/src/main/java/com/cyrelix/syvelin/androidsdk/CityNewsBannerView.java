/*
 * Banner that cycles city news headlines on a white 640x100 canvas and opens the shown headline's
 * link on tap. Two stacked NewsLineViews take turns. Each step, posted on the canvas, fills one
 * line with the next headline and fades it in while the other is raised and faded out.
 * adInfo.mLinkURL is rewritten to match what is shown. The constructor starts the cycle by posting
 * this Runnable, and it ends after the last entry or once releaseView clears newsLines.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.view.CanvasView;
import com.cyrelix.syvelin.log.Logger;

final class CityNewsBannerView extends BannerAdItem implements Runnable 
{
	private NewsLineView[] newsLines = new NewsLineView[2];
	/**
	 * Counts steps taken. currentIndex%2 picks the line being shown and nextIndex() picks the
	 * other one.
	 */
	private int currentIndex = -1;
	
	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;
	CityNewsBannerView(SyveLinBanner banner, AdHeader header)
    {
    	super(banner,header, new CanvasView(banner.getContext(),640,100));
    	currentIndex = -1;
    	((CanvasView)adView).setVisibility(CanvasView.INVISIBLE);
    	((CanvasView)adView).setBackgroundColor(Color.WHITE);
    	for(int i=0;i<newsLines.length;++i)
    	{
    		newsLines[i] = new NewsLineView(banner.getContext());
    		((CanvasView)adView).addView(newsLines[i], 0, 0, 640, 100);
    	}

    	// Fades take 850 ms in and 600 ms out. Fill before and after hold the start and end alpha,
    	// so a line keeps its faded state between steps.
    	fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        fadeInAnimation.setDuration(850);
        fadeInAnimation.setFillBefore(true);
        fadeInAnimation.setFillAfter(true);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setDuration(600);
        fadeOutAnimation.setFillBefore(true);
        fadeOutAnimation.setFillAfter(true);
        
        ((CanvasView)adView).post(this);
    }

   	private int nextIndex()
    {
    	return (currentIndex+1)%2;
    }
    
   	@Override
	final void showAd() 
    {
    	banner.animateAdSwap();
    }    
    
	@Override
	public final void run() 
    {
   		Logger.debug("News Thread Started ");
   		
    	// Checked before the increment, so with three entries steps 0 to 3 run: the background,
    	// then entries 0 to 2. The next call stops, and the last headline stays shown.
    	if(newsLines != null && currentIndex < adInfo.mAdHTMLBannerImageIDXs.size())
    	{
    		try
    		{
		    	currentIndex++;
		    	// 0: initial background, then one news line per step
	    		if(currentIndex == 0)
	    		{
		    		newsLines[currentIndex%2].showBackground();
		    		// An empty link makes taps during the background step do nothing.
		    		adInfo.mLinkURL = "";
	    		}
	    		else
	    		{
		    		if(currentIndex == 1)
		    		{
		    			((CanvasView)adView).setBackgroundDrawable(Manager_Image.acquire_AssetDrawable(adView,"assets/syvelin/citynews/bg_green.png"));
		    		}
		    		
		    		// entry format: title_%%%_url
		    		String[] newsInfo = adInfo.mAdHTMLBannerImageIDXs.get(currentIndex-1).split("_%%%_");
	    			// An entry without the separator throws on newsInfo[1]. The catch logs it and
	    			// posts no next step, so the cycle stops there.
	    			newsLines[currentIndex%2].setLine(currentIndex, newsInfo[0]);
	    			adInfo.mLinkURL = newsInfo[1];
	    		}
	    		
				newsLines[currentIndex%2].startAnimation(fadeInAnimation);
				
				((CanvasView)adView).bringChildToFront(newsLines[nextIndex()]);
				newsLines[nextIndex()].startAnimation(fadeOutAnimation);
        		
				((CanvasView)adView).postDelayed(this,1818L);
    		}
    	   	catch(Exception e)
        	{
        		Logger.error(e);
        	}
    	}
    }
    
	@Override
	final void releaseView()
    {
    	if(newsLines != null)
    	{
    		for(int i=0;i<newsLines.length;++i)
    		{
    			if(newsLines[i] != null)
    				newsLines[i].setBackgroundDrawable(null);
    		}
    	}
    	((CanvasView)adView).setBackgroundDrawable(null);
    	((CanvasView)adView).removeAllViews();
    	// Nulling newsLines makes any step still posted skip its work, which ends the cycle.
    	newsLines = null;
    	
    	super.releaseView();
    }
   	
	@Override
	final void onClickAd()
    {
		Logger.debug("CityNews OnClick "+adInfo.getName()+", "+adInfo.mLinkURL);
		
   		// Taps open nothing while the link is empty.
   		if(adInfo.mLinkURL.length() > 0)
    	{
    		AdViewFlusher.registerContentView(adInfo.mAdKey, SyveLin.getConnectTimeout());
    		
    		Intent viewIntent = new Intent("android.intent.action.VIEW", 
                    Uri.parse(adInfo.mLinkURL));
    		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		banner.getContext().startActivity(viewIntent);
    	}
    }
}
