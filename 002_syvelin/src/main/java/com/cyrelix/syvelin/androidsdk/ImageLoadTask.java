/*
 * Background job for ShortcutAdView: it downloads the ad's banner and icon with two cache requests
 * and decodes each into the owner's bitmap fields. When both succeed it posts an ImageBindTask to
 * the image view. If either request fails, the dialog is dismissed and the job stops.
 */
package com.cyrelix.syvelin.androidsdk;

import android.graphics.BitmapFactory;

import com.cyrelix.syvelin.protocol.CacheRequest;
import com.cyrelix.syvelin.system.NetworkUtil;

final class ImageLoadTask implements Runnable {
	final ShortcutAdView owner;

	public final void run() {
		CacheRequest bannerReq = new CacheRequest();
		bannerReq.Call_CacheKey = owner.ad.mAdKey;
		// The two requests differ only in cache type. Both send the current display width and a
		// local last-modified time of 0.
		bannerReq.Call_CacheType = 30;
		bannerReq.Call_DeviceWidth = NetworkUtil.getDisplayWidth();
		bannerReq.Call_LocalLastModified = 0L;

		if (SyveLin.connectWithRetry(bannerReq)) {
			owner.bannerBitmap = BitmapFactory.decodeByteArray(
					bannerReq.Reply_Buffer, 0, bannerReq.Reply_Buffer.length);
		} else {
			owner.dialog.dismiss();

			return;
		}

		CacheRequest iconReq = new CacheRequest();
		iconReq.Call_CacheKey = owner.ad.mAdKey;
		iconReq.Call_CacheType = 31;
		iconReq.Call_DeviceWidth = NetworkUtil.getDisplayWidth();
		iconReq.Call_LocalLastModified = 0L;

		if (SyveLin.connectWithRetry(iconReq)) {
			owner.iconBitmap = BitmapFactory.decodeByteArray(
					iconReq.Reply_Buffer, 0, iconReq.Reply_Buffer.length);
		} else {
			owner.dialog.dismiss();

			return;
		}
		// Through the view, so that the bind runs once the dialog has laid it out and its width
		// is known.
		owner.imageView.post(new ImageBindTask(this));
	}

	ImageLoadTask(ShortcutAdView owner) {
		this.owner = owner;
	}
}
