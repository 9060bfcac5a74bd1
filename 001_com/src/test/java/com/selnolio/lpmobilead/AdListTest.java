/*
 * Robolectric tests of the ad list in the full-screen activity opened from TestActivity, in the
 * popup dialog, and as an AdListView placed by the test. LPTestSupport resets the server and the
 * static settings before each test, and waitFor idles the main looper until mDataList reaches the
 * size a test expects. Embedded lists need the publish state: queryPublishState has to set
 * LPAdAPI_View.mRewardType before createAdListView, or the view is built without an adapter. The
 * reward type also decides whether the fourth tab and the points are shown, and asking the adapter
 * for the last row pulls in the next page.
 */
package com.selnolio.lpmobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The list in its three hosts, its tabs and its paging. */
@RunWith(RobolectricTestRunner.class)
public class AdListTest extends LPTestSupport {

	@Test
	public void fullScreenListShowsPageOneFromTheServer() throws Exception {
		// openList returns only once page one and the ADID have arrived, so mDataList is already
		// filled here.
		AdListActivity a = openList(startTestActivity(false, false));
		AdListView v = a.mAdListView;
		assertEquals("광고 목록", textOf(a.mDetailView, R.id.main_title));
		// The first page holds 20 ads. The paging test below ends at 24, so page two holds the 4
		// that are left.
		assertEquals(20, v.mDataList.size());
		// row() reads the ListView's laid-out children, so the ad has to be on screen for this to
		// return it.
		View first = row(v, 0);
		assertEquals("스타 퍼즐", textOf(first, R.id.title));
		assertEquals("퍼즐을 풀고 별을 모으세요", textOf(first, R.id.desc));
		assertEquals("설치형", textOf(first, R.id.performance));
		assertEquals("1,500 P", textOf(first, R.id.points));
		// the thumbnail comes from the server's banner address through Picasso
		final android.widget.ImageView thumb = (android.widget.ImageView) first.findViewById(R.id.img_adimg);
		// Picasso loads the image asynchronously, so the looper is idled until the image view
		// holds a PicassoDrawable.
		waitFor(() -> thumb.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
		// the progress footer is gone once the page is in
		assertEquals(1, v.mListView.getFooterViewsCount() + v.mListView.getHeaderViewsCount());
	}

	@Test
	public void popupListClosesByItsButtonAndByBack() throws Exception {
		TestActivity t = startTestActivity(false, false);
		// Each round opens a new dialog from the same button. Round 0 closes it with the dialog's
		// own back button, and round 1 with the system back.
		for (int i = 0; i < 2; i++) {
			t.findViewById(R.id.btn_show_popup).performClick();
			// The latest dialog is the one the click just showed, cast to the popup list.
			final AdListDialog d = (AdListDialog) ShadowDialog.getLatestDialog();
			waitFor(() -> d.mAdListView.mDataList.size() == 20);
			assertEquals("광고 목록", textOf(d.mMainView, R.id.main_title));
			if (i == 0)
				d.mMainView.findViewById(R.id.btn_back).performClick();
			else
				d.onBackPressed();
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void embeddedListLoadsOnlyAfterThePublishState() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(host);
		host.setContentView(frame);
		// Media id, session key and user id are all set before the publish state is asked for.
		LPSession.setMediaId("YOUR_MEDIA_ID");
		LPSession.setSessionKey("YOUR_SESSION_KEY");
		LPSession.setUserId("7");
		// no publish state yet: nothing is asked for
		AdListView early = LPSession.createAdListView(host);
		// A null adapter shows that no page was requested.
		assertNull(early.adapter);

		LPSession.queryPublishState(host, (ctx, map) -> { });
		// The publish-state reply sets mRewardType, and for this media id the server answers "Y".
		waitFor(() -> LPAdAPI_View.mRewardType.equals("Y"));
		final AdListView v = LPSession.createAdListView(host);
		frame.addView(v);
		waitFor(() -> v.mDataList.size() == 20);
		assertEquals("스타 퍼즐", v.mDataList.get(0).getTitle());
	}

	@Test
	public void tabsSortAgainAndTheLastRowAsksForTheNextPage() throws Exception {
		AdListActivity a = openList(startTestActivity(false, false));
		final AdListView v = a.mAdListView;
		View reward = v.findViewById(R.id.btn_order_by_reward);
		// The reward tab is visible because the reward type is "Y". The last test hides it for
		// "N".
		assertEquals(View.VISIBLE, reward.getVisibility());

		reward.performClick();
		waitFor(() -> v.mDataList.size() == 20);
		assertEquals("외국어 회화", v.mDataList.get(0).getTitle());
		// The tapped tab turns selected and the recommend tab no longer is.
		assertTrue(reward.isSelected());
		assertFalse(v.findViewById(R.id.btn_order_by_recommend).isSelected());

		v.findViewById(R.id.btn_order_by_popularity).performClick();
		// Size alone would already hold from the reward sort, so the first title shows that the
		// popularity order has arrived.
		waitFor(() -> v.mDataList.size() == 20 && v.mDataList.get(0).getTitle().equals("걷기 리워드"));

		// the last row asks for page 2: the four ads left
		v.adapter.getView(19, null, v.mListView);
		// 20 from page one plus 4 from page two gives 24.
		waitFor(() -> v.mDataList.size() == 24);
		assertEquals("독서 기록", v.mDataList.get(23).getTitle());
		// all are in: the last row asks for nothing more
		v.adapter.getView(23, null, v.mListView);
		// With every ad loaded, the last row starts no request, so isProgress stays false.
		assertFalse(v.adapter.isProgress);
		// Idling, sleeping 300 ms and idling again gives any stray reply time to land. A size
		// still at 24 proves that no third page was added.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(24, v.mDataList.size());
	}

	@Test
	public void multiColumnLastRowHidesItsEmptyCellsInARecycledRow() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LPSession.setMediaId("YOUR_MEDIA_ID");
		LPSession.setSessionKey("YOUR_SESSION_KEY");
		LPSession.setUserId("7");
		LPSession.queryPublishState(host, (ctx, map) -> { });
		waitFor(() -> LPAdAPI_View.mRewardType.equals("Y"));
		final AdListView v = LPSession.createAdListView(host);
		host.setContentView(v);
		waitFor(() -> v.mDataList.size() == 20);
		// The column count is changed on the static layout after page one loaded, so each adapter
		// row now groups three ads: row r holds ads 3r to 3r+2.
		AdListView.lPLayout.adList.columnsPerRow = 3;
		// row 0 (ads 0-2) recycled as row 6: ads 18 and 19, then no ad
		ViewGroup row = (ViewGroup) v.adapter.getView(6, v.adapter.getView(0, null, v.mListView), v.mListView);
		assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
		assertEquals(v.mDataList.get(19).getTitle(), textOf(row.getChildAt(1), R.id.title));
		// The third cell has no ad and is set INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
	}

	@Test
	public void withoutRewardTheFourthTabAndThePointsAreHidden() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// For this media id the server replies with reward type "N".
		LPSession.setMediaId("NOREWARD_MEDIA");
		LPSession.setSessionKey("NOREWARD_KEY_123");
		LPSession.setUserId("7");
		LPSession.queryPublishState(host, (ctx, map) -> { });
		waitFor(() -> LPAdAPI_View.mRewardType.equals("N"));
		final AdListView v = LPSession.createAdListView(host);
		host.setContentView(v);
		waitFor(() -> v.mDataList.size() == 20);
		assertEquals(View.GONE, v.findViewById(R.id.btn_order_by_reward).getVisibility());
		View row = v.adapter.getView(0, null, v.mListView);
		// Without reward the row has no points view at all; findViewById finds nothing.
		assertNull(row.findViewById(R.id.points));
		assertEquals("스타 퍼즐", textOf(row, R.id.title));
	}
}
