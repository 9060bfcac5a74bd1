/*
 * Tests of LPSession's publish-state query and of teardown. queryPublishState asks nothing while
 * no media id is set. It shows a network-error alert and leaves the callback unfilled when the
 * server is down, and it delivers nothing once LPSession.onDestroy has run. AdListView.onDestroy
 * likewise keeps page one from arriving. TestActivity keeps its list buttons disabled for a hidden
 * media state. settle() idles the looper for about one second of real time so that any late reply
 * would have landed.
 */
package com.selnolio.lpmobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The publish state that gates TestActivity, and release of the task in flight. */
@RunWith(RobolectricTestRunner.class)
public class LPSessionTest extends LPTestSupport {

	@Test
	public void hiddenMediaKeepsTheButtonsOff() throws Exception {
		// The media state is set before TestActivity is built, so the activity's own query gets
		// "H".
		server.setMediaState("YOUR_MEDIA_ID", "H");
		final TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
		// A reward type of "Y" shows that the reply was handled, yet both list buttons stay
		// disabled.
		waitFor(() -> LPAdAPI_View.mRewardType.equals("Y"));
		assertFalse(t.findViewById(R.id.btn_show_activity).isEnabled());
		assertFalse(t.findViewById(R.id.btn_show_popup).isEnabled());
	}

	@Test
	public void publishStateWithoutMediaOrServer() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final Map<String, String> got = new HashMap<>();
		// no media id: nothing is asked
		LPSession.queryPublishState(host, (ctx, map) -> got.putAll(map));
		// No dialog appears, not even the network-error alert, so no request was made.
		settle();
		assertNull(ShadowDialog.getLatestDialog());

		LPSession.setMediaId("YOUR_MEDIA_ID");
		// Stopping the server makes the request fail, and the alert below is asserted word for
		// word.
		server.stop();
		LPSession.queryPublishState(host, (ctx, map) -> got.putAll(map));
		assertEquals("네트워크 통신 에러|서버로부터 응답을 받지 못했습니다.", text(waitForDialog(null)));
		assertTrue(got.isEmpty());
		// The server is started again before @After stops it.
		server.start(0);
	}

	@Test
	public void releaseCancelsTheTaskInFlight() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LPSession.setMediaId("YOUR_MEDIA_ID");
		LPSession.setSessionKey("YOUR_SESSION_KEY");
		LPSession.setUserId("7");
		final Map<String, String> got = new HashMap<>();
		LPSession.queryPublishState(host, (ctx, map) -> got.putAll(map));
		// onDestroy runs before the looper has run at all, so the reply never reaches the
		// callback.
		LPSession.onDestroy();
		settle();
		assertTrue(got.isEmpty());

		// The reward type is set directly, which skips the query, so createAdListView builds an
		// adapter and asks for page one.
		LPAdAPI_View.mRewardType = "Y";
		AdListView v = LPSession.createAdListView(host);
		// The view is destroyed at once, and after settling mDataList is still empty.
		v.onDestroy();
		settle();
		assertEquals(0, v.mDataList.size());
	}

	/** Lets a second pass: any reply would have come by then. */
	private static void settle() throws Exception {
		// 20 rounds of idling plus 50 ms of sleep each come to about 1 s.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
