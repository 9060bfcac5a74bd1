package com.jm.co.shallwead.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.cyrelix.syvelin.androidsdk.SyveLinActivity;

/**
 * The Android activity of the in-app browser: it hosts a SyveLinActivity opened on the extras
 * AdKey and LinkURL.
 */
public class ShallWeAdActivity extends Activity {
	private SyveLinActivity browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		browser = new SyveLinActivity(this);
		browser.onCreate(getIntent().getStringExtra("AdKey"), getIntent().getStringExtra("LinkURL"));
	}

	@Override
	protected void onDestroy() {
		browser.onDestroy();
		super.onDestroy();
	}
}
