/*
 * Starts TestActivity on a 360x640 dp xxhdpi screen with native graphics and waits for the publish
 * state to enable the list button. It then prints each check box and button with its label,
 * enabled state and check state, prints the reward type, and renders the window into
 * target/TestActivity.png.
 */
package com.selnolio.lpmobilead;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The start: TestActivity against the LP point stand-in. Prints the buttons once the publish state
 * came back and writes target/TestActivity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TestActivityStart extends LPTestSupport {

	@Test
	public void start() throws Exception {
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
		final TestActivity a = c.get();
		// The list button is enabled only after the publish-state reply.
		waitFor(() -> a.findViewById(R.id.btn_show_activity).isEnabled());
		for (int id : new int[] { R.id.check_menu_hidden, R.id.check_black_theme, R.id.btn_show_activity, R.id.btn_show_popup }) {
			View b = a.findViewById(id);
			// Check boxes report checked or unchecked, and buttons report no state.
			String state = b instanceof CheckBox ? (((CheckBox) b).isChecked() ? "checked" : "unchecked") : "";
			System.out.println("[TestActivity] " + textOf(b, id) + ": " + (b.isEnabled() ? "enabled" : "disabled") + " " + state);
		}
		System.out.println("[TestActivity] reward_yn = " + LPAdAPI_View.mRewardType);
		File png = snapshot(a.getWindow().getDecorView(), "TestActivity.png");
		System.out.println("[TestActivity] screen written to " + png);
		assertTrue(png.length() > 0);
		// The activity is taken down through pause, stop and destroy.
		c.pause().stop().destroy();
	}

	static File snapshot(View root, String name) throws Exception {
		// If the view was never laid out, it is measured and laid out at the display size. At
		// xxhdpi, 360x640 dp gives 1080x1920 px. This keeps createBitmap from getting a zero
		// width, which it rejects.
		if (root.getWidth() == 0) {
			int w = root.getResources().getDisplayMetrics().widthPixels;
			int h = root.getResources().getDisplayMetrics().heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must exist or
		// FileOutputStream throws.
		File out = new File("target", name);
		try (FileOutputStream f = new FileOutputStream(out)) {
			// PNG is lossless, and the quality of 100 is ignored for it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		return out.getAbsoluteFile();
	}
}
