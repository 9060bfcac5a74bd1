package com.selnolio.lpmobilead;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolio.lpserver.LpPointServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Starts the LP point stand-in on 127.0.0.1 for each test, points the SDK at it (lp.server) and
 * puts the SDK's static settings back to their first state.
 */
public abstract class LPTestSupport {
	protected LpPointServer server;

	@Before
	public void startServer() throws Exception {
		server = new LpPointServer();
		int port = server.start(0);
		System.setProperty("lp.server", "http://127.0.0.1:" + port);
		LPAdAPI_View.mMediaId = "";
		LPAdAPI_View.mSessionKey = "";
		LPAdAPI_View.mUserId = "";
		LPAdAPI_View.mMediaData = "";
		LPAdAPI_View.mRewardType = "";
		LPAdAPI_View.ADID = null;
		AdListView.lPLayout = null;
		LPStyle.clear();
	}

	@After
	public void stopServer() {
		LPSession.onDestroy();
		System.clearProperty("lp.server");
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds (10 s at most). The looper clock moves with
	 * the real one, so delayed messages (Picasso's batches, the list's unlock) come due.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Waits for the next dialog other than the one shown before, and returns it. */
	protected static Dialog waitForDialog(final Dialog before) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Title and message of an alert, joined by "|". */
	protected static String text(Dialog d) {
		AlertDialog a = (AlertDialog) d;
		CharSequence title = shadowOf(a).getTitle();
		return (title == null ? "" : title) + "|" + shadowOf(a).getMessage();
	}

	/** Installs a package with a launcher activity, as checkPackageInstalled looks for. */
	protected static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** TestActivity after its publish state came back, with the style boxes set as given. */
	protected static TestActivity startTestActivity(boolean menuHidden, boolean dark) throws Exception {
		final TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
		waitFor(() -> t.findViewById(R.id.btn_show_activity).isEnabled());
		((CheckBox) t.findViewById(R.id.check_menu_hidden)).setChecked(menuHidden);
		((CheckBox) t.findViewById(R.id.check_black_theme)).setChecked(dark);
		return t;
	}

	/** Taps TestActivity's list button and starts the AdListActivity it asked for; waits for page 1. */
	protected static AdListActivity openList(TestActivity t) throws Exception {
		t.findViewById(R.id.btn_show_activity).performClick();
		Intent it = shadowOf(t).getNextStartedActivity();
		final AdListActivity a = Robolectric.buildActivity(AdListActivity.class, it).setup().get();
		waitFor(() -> a.mAdListView.mDataList.size() > 0 && LPAdAPI_View.ADID != null);
		return a;
	}

	/** The list row showing the ad at index idx (header excluded), laid out by the ListView. */
	protected static View row(AdListView v, int idx) {
		ListView lv = v.mListView;
		return lv.getChildAt(idx + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** Taps the ad at idx as its row does, and lets the list's 200 ms unlock pass afterwards. */
	protected static Dialog tap(AdListView v, int idx) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		v.adapter.getView(idx, null, v.mListView).performClick();
		Dialog d = waitForDialog(before);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		return d;
	}

	/** Presses a button of a dialog and waits for the dialog it brings. */
	protected static Dialog press(Dialog d, int id) throws Exception {
		return press(d.getWindow().getDecorView(), id);
	}

	protected static Dialog press(View root, int id) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		root.findViewById(id).performClick();
		return waitForDialog(before);
	}

	protected static String textOf(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
