/*
 * Opens the inquiry form from the list's inquiry button and checks each field in a fixed order.
 * Every failed send shows an input-error alert naming the first field still wrong. The ad picker
 * is filled from the titles the list passed in its intent. Once every check passes, the form posts
 * to the server, and confirming the reply alert finishes the activity. server.inquiries() then
 * shows exactly what arrived.
 */
package com.selnolio.lpmobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The inquiry form from the list's inquiry button, its checks in order, and its sending. */
@RunWith(RobolectricTestRunner.class)
public class UserInquiryTest extends LPTestSupport {

	@Test
	public void formChecksInOrderThenSendsAndCloses() throws Exception {
		AdListActivity list = openList(startTestActivity(false, false));
		list.findViewById(R.id.btn_inquiry).performClick();
		Intent it = shadowOf(list).getNextStartedActivity();
		// The intent carries the titles of the 20 loaded ads for the picker.
		assertEquals(20, it.getStringArrayExtra("title").length);
		UserInquiryActivity a = Robolectric.buildActivity(UserInquiryActivity.class, it).setup().get();
		UserInquiryView f = a.mUserInquiryView;
		// The form shows the SDK version, and the same value is sent as sdk_ver.
		assertEquals("SDK Version 1.62.146", textOf(f, R.id.sdk_version));

		// send presses the send button and returns the new alert's title and message, joined by
		// "|".
		assertEquals("입력 오류|광고명을 선택해 주세요!", send(f));
		// Tapping the ad title opens a list alert, and item 2 picks the third title.
		AlertDialog pick = (AlertDialog) press(a.getWindow().getDecorView(), R.id.ad_title);
		shadowOf(pick).clickOnItem(2);
		assertEquals("오늘의 운동", textOf(f, R.id.ad_title));

		assertEquals("입력 오류|고객명을 입력해 주세요!", send(f));
		// The name is typed with spaces around it, and the server receives it trimmed.
		type(f, R.id.etname, "  홍길동 ");
		assertEquals("입력 오류|이메일 주소를 올바로 입력해 주세요!", send(f));
		type(f, R.id.etemail, "hong@example.com");
		// Nine digits is below the 10 the check requires.
		type(f, R.id.etmobile, "010123456");
		assertEquals("입력 오류|휴대폰 번호를 올바로 입력해 주세요!", send(f));
		// the phone number is not trimmed: a space counts toward its 10 to 11 characters
		type(f, R.id.etmobile, "01012345678 ");
		assertEquals("입력 오류|휴대폰 번호를 올바로 입력해 주세요!", send(f));
		type(f, R.id.etmobile, "01012345678");
		assertEquals("입력 오류|문의내용을 입력해 주세요!", send(f));
		type(f, R.id.etmessage, "포인트가 들어오지 않았어요.");
		assertEquals("입력 오류|개인정보수집에 동의하셔야 문의사항이 접수됩니다.", send(f));
		f.cbUserConsent.setChecked(true);

		// Every check passes, so the alert is the receipt notice, with no title before the "|".
		AlertDialog done = (AlertDialog) press(f, R.id.btn_send);
		assertEquals("|접수가 완료되었습니다.", text(done));
		// Confirming the notice finishes the inquiry activity.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		// Exactly one inquiry reached the server. It carries the trimmed name, the phone number as
		// typed, the ADID that openList waited for, and the SDK version.
		List<Map<String, String>> got = server.inquiries();
		assertEquals(1, got.size());
		Map<String, String> q = got.get(0);
		assertEquals("1003", q.get("c_id"));
		assertEquals("홍길동", q.get("qna_name"));
		assertEquals("hong@example.com", q.get("qna_email"));
		assertEquals("01012345678", q.get("qna_tel"));
		assertEquals("포인트가 들어오지 않았어요.", q.get("qna_content"));
		assertEquals(LPAdAPI_View.ADID, q.get("adid"));
		assertEquals("1.62.146", q.get("sdk_ver"));
	}

	private static String send(UserInquiryView f) throws Exception {
		return text(press(f, R.id.btn_send));
	}

	private static void type(UserInquiryView f, int id, String s) {
		((EditText) f.findViewById(id)).setText(s);
	}
}
