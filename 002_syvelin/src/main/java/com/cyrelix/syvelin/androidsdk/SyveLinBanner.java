/*
 * Rotating ad banner view that keeps two ad slots and swaps between them. Attaching or becoming
 * visible registers the banner and calls showNextAd, which either shows the static pendingAd at
 * once or hands the work to a start thread. run then builds a view for currentAd in the other slot
 * and restarts the refresh thread whatever the outcome. Hiding or detaching reports the viewing
 * time, stops refresh and unregisters. bannerListener hears of success after each shown ad and of
 * failure after ten failed attempts in a row, guarded by a one-permit semaphore.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jm.co.shallwead.sdk.Manager_Cache;
import com.jm.co.shallwead.sdk.Manager_Image;
import com.jm.co.shallwead.sdk.ShallWeAdBannerListener;
import com.cyrelix.syvelin.types.AdShowType;
import com.cyrelix.syvelin.types.ContentType;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.system.BannerRegistry;
import com.cyrelix.syvelin.system.NetworkUtil;
import com.cyrelix.syvelin.view.CanvasView;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.TimeUtil;

import java.util.concurrent.Semaphore;

public final class SyveLinBanner extends FrameLayout implements View.OnClickListener, Runnable {

	LinearLayout centerContainer = null;
	FrameLayout adContainer = null;
	private int currentIndex = 0;
	final int getCurrentIndex() {return currentIndex;}
	/**
	 * Alternates slots: index 0 gives 1 and 1 gives 0, so the other slot holds the previous ad.
	 */
	private int getNextIndex() {return (currentIndex + 1) % 2;}
	BannerAdItem[] adViews = new BannerAdItem[2];
	/**
	 * Static, so one pending ad is shared by every banner instance; showNextAd does not clear it.
	 */
	static AdHeader pendingAd = null;
	AdHeader currentAd = null;
	/**
	 * Stays -1 until the first show; reportAdView sends the empty-key report only once this is
	 * above 0.
	 */
	long lastShowTime = -1;
	AlphaAnimation fadeInAnimation;
	AlphaAnimation fadeOutAnimation;
	boolean wellConstructed = false;
	private Semaphore listenerLock = new Semaphore(1);
	private ShallWeAdBannerListener bannerListener = null;
	private int failCount = 0;
	CanvasView adLayout;
	
	public SyveLinBanner(Context context) {
		this(context, null);
	}

	public final void gc() {
		if(Math.random()<0.1)
		{
			System.gc();
		}
	}

	public SyveLinBanner(Context context, ShallWeAdBannerListener listener) {
		super(context);

		SyveLin.initialize(getContext().getApplicationContext());
		
		bannerListener = listener;

		setLayoutParams(new LayoutParams( 
				LayoutParams.FILL_PARENT, getAdHeight()));

		BannerAssetLoader loader = new BannerAssetLoader(this);
		loader.start();
	}

	final int getAdWidth()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Three cases: a display 1280 high at 160 dpi gets dpToPx(480); a 720 by 1280 display
		// (ratio 1.78 > 1.35) gets its full 720; an 800 wide, 600 high display gets 800 * 3 / 4 =
		// 600.
		if(NetworkUtil.getDisplayHeight()>=1024 && 160 >= dm.densityDpi)
		{
			return SyveLin.dpToPx(480);
		}
		
		if(((float)NetworkUtil.getDisplayHeight() / NetworkUtil.getDisplayWidth()) > 1.35)
		{
			return NetworkUtil.getDisplayWidth();
		}
		return NetworkUtil.getDisplayWidth()*3/4;
	}
	
	final int getAdHeight()
	{
		// Keeps a 320 by 50 shape: width 720 gives 720 * 50 / 320 = 112 after integer division.
		return getAdWidth()*50/320;
	}

	// Loads an image for the banner's views ahead of use, held for the banner until clearAdViews.
	final Drawable acquire_AssetDrawable(String path)
	{
		return Manager_Image.acquire_AssetDrawable(this, path);
	}

	// Caches the file from the assets or the server, then from the server.
	static void downloadToCache(String path)
	{
		Manager_Cache.download_FromAssetOrServer(path);
		Manager_Cache.download_FromServer(80, path);
	}

	private void clearAdViews()
	{
		// Children are removed first, then each slot releases its view and images, and finally the
		// banner's own images are released.
		removeAllViews();
		for(int index=0;index<adViews.length;index++)
		{
			if(adViews[index]!=null)
			{
				adViews[index].releaseView();
			}
		}

		Manager_Image.releaseAll(this);
	}
	
	public final void destroy()
	{
		Logger.debug("destroy mIsWellConstructed "+wellConstructed);
		// Cleared first, so run, onClick and notifyBannerResult stop acting from this point on.
		wellConstructed = false;
		clearAdViews();
		stopRefresh();
	}

	private void notifyBannerResult(boolean succeeded)
	{
		try
		{
			// The permit is released in finally even if the listener throws; an interrupt while
			// waiting drops this notification.
			listenerLock.acquire();
			try
			{
				if(bannerListener!=null && wellConstructed)
				{
					bannerListener.onShowBannerResult(succeeded);
				}
			}
			finally
			{
				listenerLock.release();
			}
		}
		catch(InterruptedException e)
		{
			Logger.error(e);
		}
	}
	
	public final void setBannerListener(ShallWeAdBannerListener listener)
	{
		try
		{
			// An interrupt while waiting leaves the previous listener in place.
			listenerLock.acquire();
			bannerListener = listener;
			listenerLock.release();
		}
		catch(InterruptedException e)
		{
			Logger.error(e);
		}
	}

	// Chooses the next ad among the HTML banners, the Arounders ads and the other cached ads.
	AdHeader pickNextAd() {
		Logger.debug("showNextAd Start");
		AdHeader current = currentAd;
		Logger.debug("showNextAd Start 1");
		AdHeaderCollection htmlAds = AdRepository.getShowableAds(AdShowType.HTMLBanner);
		Logger.debug("showNextAd Start 11 " + htmlAds.size() + " : " + current);
		// With more than one HTML banner, the one now showing is removed so it is not picked twice
		// in a row.
		if (current != null && htmlAds.size() > 1) {
			for (int index = 0; index < htmlAds.size(); index++) {
				Logger.info("showNextAd Start 12 " + index + ", " + current.mAdKey + ", "
						+ htmlAds.get(index).mAdKey);
				if (htmlAds.get(index).mAdKey.compareTo(current.mAdKey) == 0) {
					htmlAds.remove(index);
				}
			}
		}
		Logger.debug("showNextAd Start 2");
		AdHeader arounderAd = ArounderCache.pickRandomAd();
		AdHeader nextAd = NewsCache.getCachedNews();
		// nextAd starts as the cached news. With no HTML banners, the choice is the Arounders ad
		// if there is no news, otherwise the Arounders ad with chance 0.05 (priority) or 0.02, and
		// otherwise the news, which may be null.
		if (htmlAds.size() <= 0) {
			if (arounderAd != null) {
				if (nextAd == null) {
					nextAd = arounderAd;
				} else if (Math.random() < (SyveLin.isArounderPriority() ? 0.05f : 0.02f)) {
					nextAd = arounderAd;
				}
			}
			Logger.debug("showNextAd Start 3");
		} else if (arounderAd == null) {
			// The news is kept with chance 0.1 when present; otherwise a weighted HTML banner is
			// picked.
			if (nextAd == null || !(Math.random() < 0.1f)) {
				nextAd = AdRepository.pickWeightedAd(htmlAds);
			}
		} else if (nextAd == null) {
			if (Math.random() < (SyveLin.isArounderPriority() ? 0.05f : 0.02f)) {
				nextAd = arounderAd;
			} else {
				nextAd = AdRepository.pickWeightedAd(htmlAds);
			}
		} else {
			// One draw splits three ways. Without priority, 0.01 gives the Arounders ad, 0.05
			// keeps the news and 0.5 picks an HTML banner, so the news gets 8 percent, or 5
			// percent with priority.
			double random = Math.random();
			if (random < (SyveLin.isArounderPriority() ? 0.05f : 0.02f)) {
				nextAd = arounderAd;
			} else if (!(random < 0.1f)) {
				nextAd = AdRepository.pickWeightedAd(htmlAds);
			}
		}
		Logger.debug("showNextAd End");
		return nextAd;
	}

	final void showNextAd() {
		Logger.debug("showNextAd "+pendingAd);
		// A pending ad is shown synchronously on the calling thread, then the cache loader runs;
		// without one, the start thread takes over.
		if (pendingAd != null) {
			currentAd = pendingAd;
			run();
			BannerCacheLoader loader = new BannerCacheLoader(this);
			loader.start();
		} else {
			BannerStartThread adStartThread = new BannerStartThread(this);
			adStartThread.start();
		}
	}

	@Override
	public final void run() {
		boolean success = false;
		Logger.debug("IsWellConstructed "+wellConstructed);
		try {
			if (wellConstructed) {
				Logger.debug("CurAdHeader: "+currentAd);
				if (currentAd != null) {
					// The other slot's old view is removed and released before the index flips to
					// that slot.
					BannerAdItem nextView = adViews[getNextIndex()];
					if (nextView!=null) {
						adContainer.removeView(nextView.adView);
						nextView.releaseView();	
					}
					
					Logger.debug("mCurAdHeader.getAdType() : "+currentAd.getAdType());
					currentIndex = getNextIndex();
					switch (currentAd.getAdType()) {
					case Arounders:
						adViews[currentIndex] = new ArounderBannerView(this, currentAd);
						break;
					case CityNews:
						adViews[currentIndex] = new CityNewsBannerView(this, currentAd);
						break;
					default:
						adViews[currentIndex] = new HtmlBannerView(this, currentAd);
						break;
					}

					// Inserted at child position 1 when adLayout exists, else at 0, sized to the
					// ad width and height.
					adContainer.addView(adViews[currentIndex].adView, adLayout!=null ? 1 : 0, 
							new FrameLayout.LayoutParams(getAdWidth(), getAdHeight()));

					adViews[currentIndex].showAd();
					success = true;
				}
			}
		} catch (Throwable t) {
			System.gc();
			Logger.error(t);
		} finally {
			if(success)
			{
				lastShowTime = TimeUtil.now();
				Logger.debug("showNextAd finally "+lastShowTime);
				restartRefresh();
				failCount = 0;
				notifyBannerResult(true);
			}
			else
			{
				long now = TimeUtil.now();
				// back-date the show time after a failed attempt
				lastShowTime = now - 18000;
				Logger.debug("showNextAd finally "+lastShowTime);
				restartRefresh();
				failCount++;
				
				// The listener hears false only on every tenth failure in a row; any success
				// resets the count and reports true.
				if(failCount>=10)
				{
					failCount = 0;
					notifyBannerResult(false);
				}
			}
		}
	}
	
	/**
	 * After run, currentIndex is the new ad's slot, so the new view fades in and the replaced view
	 * fades out.
	 */
	final void animateAdSwap() {
		// Fades in the current slot and fades out the other one.
		if(adViews[currentIndex]!=null)
			adViews[currentIndex].adView.startAnimation(fadeInAnimation);
		if(adViews[getNextIndex()]!=null)
			adViews[getNextIndex()].adView.startAnimation(fadeOutAnimation);
	}

	/**
	 * Reports the ms since lastShowTime, but only while the screen is on and the view is VISIBLE.
	 * With no ad, an empty key is reported, and only when online and after a first show.
	 */
	final void reportAdView() {
		PowerManager pm = (PowerManager)getContext().getSystemService(Context.POWER_SERVICE);
		if(pm.isScreenOn()) {
			if (getVisibility() == VISIBLE) {
				if (currentAd != null) {
					AdViewFlusher.registerBannerView(currentAd.mAdKey, (int)(TimeUtil.now() - lastShowTime));
				} else if (lastShowTime > 0 && NetworkUtil.isNetworkAvailable()) {
					AdViewFlusher.registerBannerView("", (int)(TimeUtil.now() - lastShowTime));
				}
			}
		}
	
	}

	/**
	 * Lets open and close run once per transition, since attach, window visibility and view
	 * visibility callbacks can all report the same state.
	 */
	boolean wasVisible = false;

	private void onVisibilityChange(int currentVisibility) {
		Logger.debug("SyveLinBanner visibility:" + currentVisibility + " mWasVisibilitted:" + wasVisible);

		try {
			if (currentVisibility == View.VISIBLE) {
				if (!wasVisible) {
					wasVisible = true;
					Logger.debug("Open!");
					BannerRegistry.register(this, SyveLinBanner.class.getPackage().getName());
					if (wellConstructed)
						showNextAd();
				}
			} else {
				if (wasVisible) {
					wasVisible = false;
					reportAdView();
					stopRefresh();
					BannerRegistry.unregister(this);
					Logger.debug("Close!");
				}
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		onVisibilityChange(visibility);
		super.onWindowVisibilityChanged(visibility);
	}	

	@Override
	protected final void onVisibilityChanged(View changedView, int visibility) {
		onVisibilityChange(visibility);
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.debug("SyveLinBanner onAttachedToWindow ");
		// Attaching is treated as becoming visible.
		onVisibilityChange(View.VISIBLE);
	}

	@Override
	protected final void onDetachedFromWindow() {
		Logger.debug("SyveLinBanner onDetachedFromWindow ");
		if(wellConstructed)
		{
			// Views are cleared before the hide path, which still reports using currentAd because
			// clearing does not reset it.
			clearAdViews();
			onVisibilityChange(View.GONE);
		}
		
		try
		{
			super.onDetachedFromWindow();
		}
		catch(IllegalArgumentException exception)
		{
			;
		}
	}

	private RefreshThread refreshThread = null;

	private void restartRefresh() {
		// Stopping first keeps this banner to a single live refresh thread held in the field.
		stopRefresh();

		refreshThread = new BannerRefreshThread(this);
		refreshThread.start();
	}

	private void stopRefresh() {
		try
		{
			if (refreshThread != null) {
				refreshThread.requestStop();
				refreshThread.interrupt();
				// Cleared so restartRefresh can store a new thread.
				refreshThread = null;
			}
		}
		catch(Throwable t)
		{
			Logger.error(t);
		}
	}

	@Override
	public final void onClick(View button) {
		Logger.info("==================================================== Banner onClick");
		Logger.info("Banner onClick IsWellConstructed " + wellConstructed);
		if (wellConstructed) {
			try { 
				Logger.info("CurAdHeader " + currentAd + " ContentType:"+currentAd.mContentType+" interval:"+(TimeUtil.now() - lastShowTime));

				// Clicks within 1000 ms of the last show are ignored. When offline, a click posts
				// a notice instead, and ads of ContentType.None do nothing.
				if (currentAd != null && (TimeUtil.now() - lastShowTime) > 1000) {
					if (!NetworkUtil.isNetworkAvailable()) {
						SyveLin.postToMainThread("현재 인터넷에 연결되어 있지 않습니다.");
					} else if (currentAd.mContentType!=ContentType.None) {
						adViews[currentIndex].onClickAd();
					}
				}
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
		Logger.info("====================================================");
	}
}
