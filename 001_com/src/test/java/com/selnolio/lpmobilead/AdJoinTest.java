/*
 * Drives the ad list under Robolectric, from a tap on an ad through the detail dialog and the
 * market intent to the install confirmation, against a test server. Each expected alert is
 * compared as its title and message joined by '|'. The tests change shared state along the way:
 * installed packages, the static ADID, the session key, ended campaigns and whether the server is
 * running.
 */
package com.selnolio.lpmobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Join an ad, go to the market, confirm the install; every refusal on the way. */
@RunWith(RobolectricTestRunner.class)
public class AdJoinTest extends LPTestSupport {
	/**
	 * The refusal constants share this one title and differ only in the message after '|'.
	 */
	private static final String REFUSED = "광고 참여 불가능";
	private static final String INSTALLED = REFUSED + "|앱이 이미 설치되어 있어서\n광고에 참여하실 수 없습니다.";
	private static final String TAKEN = REFUSED + "|해당 광고에 이미 참여하셔서\n광고에 참여하실 수 없습니다.";
	private static final String ENDED = REFUSED + "|광고 참여 기간이 종료되었습니다.";

	private AdListActivity a;
	private AdListView v;

	@Before
	public void openTheList() throws Exception {
		a = openList(startTestActivity(false, false));
		v = a.mAdListView;
	}

	@Test
	public void joinOpensTheMarketThenConfirmCompletesAndASecondJoinIsRefused() throws Exception {
		Dialog detail = tap(v, 0);
		assertTrue(detail instanceof AdDetailDialog);
		assertEquals("스타 퍼즐", textOf(detail.getWindow().getDecorView(), R.id.title));
		assertEquals("1,500 P", textOf(detail.getWindow().getDecorView(), R.id.points));
		assertEquals("★ 앱을 설치한 후 실행하면 적립됩니다.", textOf(detail.getWindow().getDecorView(), R.id.action_desc_text));

		detail.findViewById(R.id.btn_goto).performClick();
		// Pressing the go button starts a view intent for the app's market page and turns the
		// button into its confirm form.
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.starpuzzle", market.getDataString());
		assertEquals("확인하기", textOf(detail.getWindow().getDecorView(), R.id.btn_goto_text));

		// back from the market without installing
		assertEquals("앱이 설치되지 않았음|먼저 앱을 설치한 후에\n[확인하기] 버튼을 눌러주세요!", text(press(detail, R.id.btn_goto)));
		// Installing the package between the two presses turns the same confirm button from the
		// not-installed alert into success, and success also closes the dialog.
		install("com.example.starpuzzle");
		assertEquals("알림|설치 확인 성공", text(press(detail, R.id.btn_goto)));
		assertFalse(detail.isShowing());

		// Tapping the same ad again is refused as already joined.
		assertEquals(TAKEN, text(tap(v, 0)));
	}

	@Test
	public void joinRefusals() throws Exception {
		// no Advertising ID: refused before any request
		String adid = LPAdAPI_View.ADID;
		// ADID is static and shared, so it is saved and put back so the later steps can join.
		LPAdAPI_View.ADID = null;
		assertEquals("광고 ID 읽기 에러|디바이스에서 광고 ID (Advertising ID) 값을 읽을 수 없습니다.", text(tap(v, 0)));
		LPAdAPI_View.ADID = adid;

		// another type whose app is installed: refused at once
		install("com.example.newsbrief");
		assertEquals(INSTALLED, text(tap(v, 5)));
		// a download ad installed without a click through the SDK: refused after the join
		install("com.example.moneybook");
		assertEquals(INSTALLED, text(tap(v, 1)));

		server.endCampaign("1003");
		assertEquals(ENDED, text(tap(v, 2)));

		// With a session key that is not the server's, the join is expected to fail with server
		// error 102.
		LPSession.setSessionKey("NOT_THE_KEY_0000");
		assertEquals("서버/네트워크 에러|에러 코드: 102", text(tap(v, 3)));
	}

	@Test
	public void confirmStageAndItsErrors() throws Exception {
		Dialog detail = tap(v, 3);
		detail.findViewById(R.id.btn_goto).performClick();
		// Going to the market and then closing without installing leaves the ad in its clicked
		// state for the next tap.
		detail.findViewById(R.id.btn_close).performClick();
		assertFalse(detail.isShowing());

		// clicked before and installed now: the detail opens on the confirm button
		install("com.example.recipenote");
		AdDetailDialog again = (AdDetailDialog) tap(v, 3);
		// isConfirmStage is read directly to check that the reopened dialog skipped the go stage.
		assertTrue(again.isConfirmStage);
		assertEquals("확인하기", textOf(again.getWindow().getDecorView(), R.id.btn_goto_text));

		// no answer to the confirm: the network alert
		String url = System.getProperty("lp.server");
		server.stop();
		assertEquals("네트워크 통신 에러|서버로부터 응답을 받지 못했습니다.", text(press(again, R.id.btn_goto)));
		// The server restarts on the port at the end of the lp.server property (a value ending in
		// :8080 gives 8080), so later requests reach it again.
		server.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));

		again = (AdDetailDialog) tap(v, 3);
		// The campaign ends after the dialog has opened, so the refusal comes at the confirm step
		// rather than at the join.
		server.endCampaign("1004");
		assertEquals(ENDED, text(press(again, R.id.btn_goto)));
	}

	@Test
	public void anotherTypeOpensItsAddressAndCloses() throws Exception {
		Dialog detail = tap(v, 6);
		assertEquals("쇼핑몰 회원가입", textOf(detail.getWindow().getDecorView(), R.id.title));
		detail.findViewById(R.id.btn_goto).performClick();
		assertEquals("market://details?id=com.example.shopjoin", shadowOf(a).getNextStartedActivity().getDataString());
		// The go press on this type closes the dialog and starts exactly one activity.
		assertFalse(detail.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
