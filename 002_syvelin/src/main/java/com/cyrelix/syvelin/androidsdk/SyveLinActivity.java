/*
 * Builds and runs an in-app web browser inside a host Activity it does not extend; the host has to
 * forward onCreate and onDestroy. onCreate asks for a window without a title and stacks a 48 dp
 * toolbar of six ToolbarButtons, a 4 dp progress bar that starts hidden, and a body that layers
 * the web view's container under a white loading overlay that also starts hidden. The web view's
 * client, chrome client and touch listener are all given this object, and the client can call back
 * into shouldOverrideUrlLoading. onDestroy stops, detaches and destroys the web view, then
 * releases the host's images.
 */
package com.cyrelix.syvelin.androidsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.syvelin.log.Logger;

/**
 * The in-app browser that ShallWeAdActivity hosts: a toolbar (back, forward, stop, reload, ranking,
 * exit), a progress bar, and the web view with a loading overlay over it while a page loads.
 */
public final class SyveLinActivity {
	/**
	 * The host supplies the context for every view, the window, and startActivity for URLs that
	 * are not web pages.
	 */
	final Activity hostActivity;
	LinearLayout rootLayout;
	/**
	 * The view fields are all set in onCreate and stay null until it runs.
	 */
	AdWebView webView;
	ProgressBarView progressBar;
	ToolbarButton backButton;
	ToolbarButton forwardButton;
	ToolbarButton stopButton;
	ToolbarButton reloadButton;
	ToolbarButton rankingButton;
	ToolbarButton exitButton;
	FrameLayout contentArea;
	LinearLayout loadingOverlay;
	ImageView loadingImage;
	TextView loadingText;

	public SyveLinActivity(Activity hostActivity) {
		this.hostActivity = hostActivity;
	}

	/**
	 * Side of a square toolbar button in px.
	 */
	static int getButtonSize() {
		// 40 dp converted to px. The toolbar adds 8 dp to this for its height.
		return SyveLin.dpToPx(40);
	}

	public final void onCreate(String adKey, String linkURL) {
		SyveLin.initialize(hostActivity);
		Logger.info("SyveLinActivity " + adKey + " " + linkURL);
		// This has to come before setContentView below; Android throws if a window feature is
		// requested after the content is set.
		hostActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		rootLayout = new LinearLayout(hostActivity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout toolbar = new LinearLayout(hostActivity);
		toolbar.setGravity(Gravity.CENTER);
		toolbar.setBackgroundDrawable(Manager_Image.acquire_AssetDrawable(hostActivity, "assets/syvelin/toolbar/bg_toolbar.png"));
		// Only the back and forward buttons get a third image path, and they are the two disabled
		// below.
		backButton = new ToolbarButton(this, "assets/syvelin/toolbar/btn_back_n.png", "assets/syvelin/toolbar/btn_back_p.png", "assets/syvelin/toolbar/btn_back_d.png");
		forwardButton = new ToolbarButton(this, "assets/syvelin/toolbar/btn_forward_n.png", "assets/syvelin/toolbar/btn_forward_p.png", "assets/syvelin/toolbar/btn_forward_d.png");
		stopButton = new ToolbarButton(this, "assets/syvelin/toolbar/btn_cancel_n.png", "assets/syvelin/toolbar/btn_cancel_p.png");
		reloadButton = new ToolbarButton(this, "assets/syvelin/toolbar/btn_refresh_n.png", "assets/syvelin/toolbar/btn_refresh_p.png");
		rankingButton = new ToolbarButton(this, "assets/syvelin/toolbar/btn_app_n.png", "assets/syvelin/toolbar/btn_app_p.png");
		exitButton = new ToolbarButton(this, "assets/syvelin/toolbar/btn_exit_n.png", "assets/syvelin/toolbar/btn_exit_p.png");
		// Both begin disabled, since the web view starts with no history.
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		toolbar.addView(backButton);
		toolbar.addView(forwardButton);
		toolbar.addView(stopButton);
		toolbar.addView(reloadButton);
		toolbar.addView(rankingButton);
		toolbar.addView(exitButton);
		// The toolbar's height is one button size plus 8 dp, so 48 dp in all.
		rootLayout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getButtonSize() + SyveLin.dpToPx(8)));

		progressBar = new ProgressBarView(hostActivity);
		progressBar.setVisibility(View.GONE);
		rootLayout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SyveLin.dpToPx(4)));

		FrameLayout body = new FrameLayout(hostActivity);
		// A height of 0 with weight 1 lets the body take all the height left after the toolbar and
		// the progress bar.
		rootLayout.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		contentArea = new FrameLayout(hostActivity);
		webView = new AdWebView(this, hostActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ActivityWebViewClient(this));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.setOnTouchListener(new FocusTouchListener(this));
		contentArea.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The body is a FrameLayout, so the overlay added after the content area is drawn over it.
		body.addView(contentArea, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		loadingOverlay = new LinearLayout(hostActivity);
		loadingOverlay.setOrientation(LinearLayout.VERTICAL);
		loadingOverlay.setGravity(Gravity.CENTER);
		loadingOverlay.setBackgroundColor(Color.WHITE);
		loadingImage = new ImageView(hostActivity);
		loadingImage.setImageResource(android.R.drawable.ic_popup_sync);
		loadingOverlay.addView(loadingImage);
		loadingText = new TextView(hostActivity);
		loadingText.setText("로딩중입니다...");
		loadingText.setTextColor(Color.DKGRAY);
		loadingText.setGravity(Gravity.CENTER);
		loadingOverlay.addView(loadingText);
		// The overlay starts GONE and takes no part in the layout until something shows it.
		loadingOverlay.setVisibility(View.GONE);
		body.addView(loadingOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		hostActivity.setContentView(rootLayout);
		// The first page starts loading only after the layout is in place.
		webView.loadUrl(linkURL);
	}

	/**
	 * Web pages stay in the browser; any other scheme (market:, tel:, an app's own) goes to the
	 * app that handles it.
	 */
	final boolean shouldOverrideUrlLoading(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		try {
			// Any other scheme is opened with an ACTION_VIEW intent. If nothing handles it the
			// error is only logged, and true is still returned, so the web view never tries to
			// load it.
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Logger.error(e);
		}
		return true;
	}

	public final void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			// The web view is taken out of its parent before destroy is called.
			contentArea.removeAllViews();
			webView.destroy();
		}
		// Images are released even when onCreate never ran and webView is null.
		Manager_Image.releaseAll(hostActivity);
	}
}
