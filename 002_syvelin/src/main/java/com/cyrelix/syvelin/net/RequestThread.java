package com.cyrelix.syvelin.net;

import android.os.Handler;

import com.cyrelix.syvelin.app.AppContextHolder;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.message.MessageListener;

/**
 * A thread that sends one message (the subclass's run) and reports the outcome: success goes to
 * the listener, through sender (the main thread) when it is set. url is what each send is given,
 * the read timeout in ms.
 */
public class RequestThread extends Thread {
	protected BaseMessage request;
	protected int url = 20000;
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
