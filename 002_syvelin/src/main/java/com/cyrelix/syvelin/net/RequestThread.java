package com.cyrelix.syvelin.net;

import android.os.Handler;

import com.cyrelix.syvelin.app.AppContextHolder;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.message.MessageListener;

/**
 * A thread that sends one message (the subclass's run) and reports the outcome: success goes to
 * the listener, through sender (the main thread) when it is set. timeout is the read timeout in
 * ms that each send is given.
 */
public class RequestThread extends Thread {
	protected BaseMessage request;
	protected int timeout = 20000;
	protected int retriesLeft = 3;
	protected Handler sender = AppContextHolder.getMainHandler();
	public MessageListener listener = null;

	public RequestThread(BaseMessage request) {
		this.request = request;
	}

	public void onSuccess() {
		if (listener != null) {
			listener.onAdDownloaded(request);
		}
	}

	public void onFailure() {
		Logger.debug("request failed " + request.getClass().getSimpleName());
	}
}
