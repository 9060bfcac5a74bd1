/*
 * Checks that TestActivity's dark-theme and hidden-menu check boxes set LPStyle values, and that
 * those values reach the list, its rows and the detail dialog. LPStyle.clear puts every value,
 * nested ones included, back to -100, the value meaning unset. DataForm.getColor turns a zero
 * alpha byte into 0xff and keeps any other alpha. setTextView skips any argument of -100, and
 * setView prefers a background resource over a colour. DataItem.getPointDesc groups the points by
 * thousands and joins the optional prefix and suffix with spaces.
 */
package com.selnolio.lpmobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.selnolio.lpmobilead.item.DataForm;
import com.selnolio.lpmobilead.item.DataItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TestActivity's dark theme and hidden menu reaching list, rows and detail; DataForm and DataItem rules. */
@RunWith(RobolectricTestRunner.class)
public class StyleTest extends LPTestSupport {

	@Test
	public void darkThemeReachesListRowsAndDetail() throws Exception {
		// The second argument turns on the dark theme and the first leaves the menu shown.
		AdListActivity a = openList(startTestActivity(false, true));
		AdListView v = a.mAdListView;
		// color() casts the background to ColorDrawable, so a drawable resource here would throw
		// instead of failing the assert.
		assertEquals(0xff111111, color(a.findViewById(R.id.title_bar)));
		assertEquals(0xffcccccc, ((TextView) a.findViewById(R.id.main_title)).getCurrentTextColor());
		// 0x00111111 has no alpha byte, so it is drawn opaque
		assertEquals(0xff111111, color(v));
		TextView tab1 = (TextView) v.findViewById(R.id.btn_order_by_recommend);
		TextView tab2 = (TextView) v.findViewById(R.id.btn_order_by_popularity);
		// The selected recommend tab and the unselected popularity tab get different text colours.
		assertEquals(0xff06fcf9, tab1.getCurrentTextColor());
		assertEquals(0xff999999, tab2.getCurrentTextColor());

		View row = v.adapter.getView(0, null, v.mListView);
		assertEquals(0xffffffff, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(0xffaaaaaa, ((TextView) row.findViewById(R.id.desc)).getCurrentTextColor());
		assertEquals(0xfffb3c38, ((TextView) row.findViewById(R.id.points)).getCurrentTextColor());
		// Rows take their pressed-state drawable from the dark variant.
		assertEquals(R.drawable.aditem_clicked_dark, shadowOf(row.getBackground()).getCreatedFromResId());

		// tap opens the detail dialog for ad 0 and lets the list's unlock delay pass.
		AdDetailDialog d = (AdDetailDialog) tap(v, 0);
		View goTo = d.findViewById(R.id.btn_goto);
		assertEquals(R.drawable.button_goto_group_dark, shadowOf(goTo.getBackground()).getCreatedFromResId());
		goTo.performClick();
		// Clicking the go button swaps its background to the dark confirm group.
		assertEquals(R.drawable.button_confirm_group_dark, shadowOf(goTo.getBackground()).getCreatedFromResId());
		assertEquals(0xff000000, ((TextView) d.findViewById(R.id.btn_goto_text)).getCurrentTextColor());
	}

	@Test
	public void hiddenMenuAndClearBackToDefaults() throws Exception {
		AdListActivity a = openList(startTestActivity(true, true));
		// With the menu hidden the list gets no header, and the tab buttons are absent from the
		// layout.
		assertEquals(0, a.mAdListView.mListView.getHeaderViewsCount());
		assertNull(a.findViewById(R.id.btn_order_by_recommend));
		// A nested value is changed first, to show that clear also reaches nested classes.
		LPStyle.AdDetail.ConfirmButton.Image.backgroundColor = 0xff00ff00;
		LPStyle.clear();
		assertEquals(false, LPStyle.AdList.Menu.hidden);
		assertEquals(-100, LPStyle.AdList.TitleBar.backgroundColor);
		assertEquals(-100, LPStyle.AdDetail.ConfirmButton.background);
		assertEquals(-100, LPStyle.AdDetail.ConfirmButton.Image.backgroundColor);
	}

	@Test
	public void dataFormColorsAndTheUnsetValue() {
		// 0xffffff has a zero alpha byte and comes back opaque, as 0xffffffff. 0x80 and 0x0f
		// alphas are kept as given.
		assertEquals(0xffffffff, DataForm.getColor(0xffffff));
		assertEquals(0x80ff0000, DataForm.getColor(0x80ff0000));
		assertEquals(0x0f123456, DataForm.getColor(0x0f123456));
		assertEquals(0xff111111, DataForm.getColor(0x00111111));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TextView tv = new TextView(host);
		tv.setPadding(1, 2, 3, 4);
		tv.setBackgroundColor(0xff00ff00);
		tv.setTextColor(0xff0000ff);
		// -100 leaves each value as it was
		DataForm.setTextView(tv, -100, -100, -100, -100);
		assertEquals(0xff00ff00, color(tv));
		assertEquals(0xff0000ff, tv.getCurrentTextColor());
		// a background resource wins over the colour, and the padding stays
		DataForm.setView(tv, 0x123456, R.drawable.no_image);
		assertEquals(R.drawable.no_image, shadowOf(tv.getBackground()).getCreatedFromResId());
		assertEquals(4, tv.getPaddingBottom());
		// The zero-alpha background 0x123456 is read back as 0xff123456, and the text colour
		// 0x654321 as 0xff654321.
		DataForm.setTextView(tv, 0x123456, -100, 0x654321, 30);
		assertEquals(0xff123456, color(tv));
		assertEquals(0xff654321, tv.getCurrentTextColor());
		assertEquals(30f, tv.getTextSize(), 0f);
	}

	@Test
	public void pointDescription() {
		DataItem item = new DataItem();
		item.setUserPoint(1500);
		// 1500 becomes "1,500". An empty prefix adds no leading space and an empty suffix no
		// trailing one, as the last case shows.
		assertEquals("1,500 P", item.getPointDesc("", "P"));
		assertEquals("캐시 1,500 원", item.getPointDesc("캐시", "원"));
		assertEquals("1,500", item.getPointDesc("", ""));
	}

	private static int color(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}
}
