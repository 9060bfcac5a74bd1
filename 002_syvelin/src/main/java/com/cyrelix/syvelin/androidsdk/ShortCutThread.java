/*
 * Requests a shortcut ad off the main thread. If checkGoodForJob fails, it posts a
 * DialogDismissRunnable to the main handler after 50 ms and stops. Otherwise it starts a
 * ShortCutAdCall request, and a ShortcutAdListener holding the activity and the dismiss listener
 * receives the reply.
 */
package com.cyrelix.syvelin.androidsdk;

import android.app.Activity;
import android.content.DialogInterface;

import com.cyrelix.syvelin.app.AppContextHolder;
import com.cyrelix.syvelin.calls.ShortCutAdCall;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.net.RequestThread;

final class ShortCutThread extends Thread
{
	private final DialogInterface.OnDismissListener dismissListener;
	private final Activity activity;
	
	ShortCutThread(DialogInterface.OnDismissListener listener, Activity hostActivity)
	{
		dismissListener = listener;
		activity = hostActivity;
	}
	
	@Override
	public final void run() {
		super.run();

		if (!SyveLin.checkGoodForJob()) {
			AppContextHolder.getMainHandler().postDelayed(new DialogDismissRunnable(this, dismissListener), 50);

			return;
		}
		Logger.debug("SyveLin requestShortCutAd inited ");
	
		ShortCutAdCall call = new ShortCutAdCall();
		RequestThread request = SyveLin.createRequest(call);
		request.listener = new ShortcutAdListener(this, activity, dismissListener);
		request.start();
	}
}
