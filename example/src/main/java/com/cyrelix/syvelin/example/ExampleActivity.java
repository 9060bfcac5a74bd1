package com.cyrelix.syvelin.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrelix.syvelin.androidsdk.SyveLin;
import com.cyrelix.syvelin.androidsdk.SyveLinBanner;
import com.jm.co.shallwead.sdk.ShallWeAdBannerListener;

/**
 * A host app of the banner SDK: a SyveLinBanner at the bottom of its layout and a button that asks
 * for a shortcut ad. The status line tells the banner listener's last result.
 */
public class ExampleActivity extends Activity implements ShallWeAdBannerListener, DialogInterface.OnDismissListener {
	SyveLinBanner banner;
	TextView statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example);
		statusText = (TextView) findViewById(R.id.status_text);

		banner = new SyveLinBanner(this, this);
		((FrameLayout) findViewById(R.id.banner_container)).addView(banner);

		findViewById(R.id.shortcut_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SyveLin.requestShortCutAd(ExampleActivity.this, ExampleActivity.this);
			}
		});
	}

	@Override
	public void onShowBannerResult(final boolean succeeded) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusText.setText(getString(R.string.banner_result, succeeded ? "shown" : "failed ten times"));
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		statusText.setText(R.string.shortcut_dismissed);
	}

	@Override
	protected void onDestroy() {
		banner.destroy();
		super.onDestroy();
	}
}
