/*
 * Builds a CMTitleBar straight from a synthetic attribute set. It then reads back the colour and
 * text size of the title, left and right TextViews, checking how the bar maps each of its six
 * attributes onto the matching child view.
 */
package com.android.common.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import com.apps.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CMTitleBarTest {

	/** Opaque colours and text sizes set in the layout reach the three texts as given, on a 2x screen. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void appliesOpaqueColoursAndPixelSizes() {
		CMTitleBar bar = new CMTitleBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.bar_title_text_color, "#ff0000")
				.addAttribute(R.attr.bar_title_text_size, "20sp")
				.addAttribute(R.attr.bar_left_text_color, "#ffffff")
				.addAttribute(R.attr.bar_left_text_size, "12dp")
				.addAttribute(R.attr.bar_right_text_color, "#00ff00")
				.addAttribute(R.attr.bar_right_text_size, "30px")
				.build());
		TextView title = bar.findViewById(R.id.textView_main_tab_title);
		TextView left = bar.findViewById(R.id.textView_sub_view_back_text);
		TextView right = bar.findViewById(R.id.textView_icon_more_1);
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertEquals(Color.WHITE, left.getCurrentTextColor());
		assertEquals(Color.GREEN, right.getCurrentTextColor());
		// On xhdpi the density is 2 and the font scale is 1, so 20sp becomes 40 px and 12dp
		// becomes 24 px, while 30px passes through unscaled; the tolerance absorbs float rounding.
		assertEquals(40f, title.getTextSize(), 0.01f);
		assertEquals(24f, left.getTextSize(), 0.01f);
		assertEquals(30f, right.getTextSize(), 0.01f);
	}
}
