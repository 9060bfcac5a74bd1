/*
 * Drives the activity's loading UI from page progress. Each update sets the progress bar, enables
 * the back and forward buttons from the web view's history, and switches between the loading
 * overlay and the content area.
 */
package com.cyrelix.syvelin.androidsdk;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
	final SyveLinActivity activity;

	public final void onProgressChanged(WebView view, int progress) {
		activity.progressBar.setPercent(progress);
		activity.backButton.setEnabled(activity.webView.canGoBack());
		activity.forwardButton.setEnabled(activity.webView
				.canGoForward());
		// Only progress strictly between 0 and 100 shows the loading views. A report of 0 or 100
		// shows the content instead.
		if ((progress < 100) && (progress > 0)) {
			activity.loadingImage.setVisibility(View.VISIBLE);
			activity.loadingText.setVisibility(View.VISIBLE);
			activity.loadingOverlay.setVisibility(View.VISIBLE);
			activity.contentArea.setVisibility(View.GONE);

			activity.progressBar.setVisibility(View.VISIBLE);
		} else {
			activity.loadingImage.setVisibility(View.GONE);
			activity.loadingText.setVisibility(View.GONE);
			activity.loadingOverlay.setVisibility(View.GONE);
			activity.contentArea.setVisibility(View.VISIBLE);

			activity.progressBar.setVisibility(View.GONE);
		}
		activity.rootLayout.requestLayout();
	}

	ProgressChromeClient(SyveLinActivity activity) {
		this.activity = activity;
	}
}
