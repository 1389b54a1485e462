/*
 * Checks under Robolectric that ItemsAdapter gives a fixed item count for each mode number, and
 * that each item's view shows the drawable named by the mode's prefix plus the position. Mode 3,
 * past the three named modes, is expected to give no items.
 */
package com.garreza.square.camera.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garreza.square.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemsAdapterTest {
	@Test
	public void eachModeShowsItsPlaceholdersInOrder() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String[] names = {"color", "pattern", "small_tex_"};
		int[] counts = {4, 3, 3};
		for (int mode = 0; mode < 3; mode++) {
			ItemsAdapter adapter = new ItemsAdapter(context, mode);
			assertEquals(counts[mode], adapter.getCount());
			for (int position = 0; position < counts[mode]; position++) {
				ImageView image = (ImageView) adapter.getView(position, null, new FrameLayout(context))
						.findViewById(R.id.imageI);
				// Looks the resource id up by reflection on R.drawable, so mode 2 at position 1
				// reads the field small_tex_1.
				int expected = R.drawable.class.getField(names[mode] + position).getInt(null);
				// The shadow reports which resource id the drawable was built from, which is
				// compared with the id found by reflection.
				assertEquals(expected, shadowOf(image.getDrawable()).getCreatedFromResId());
			}
		}
		assertEquals(0, new ItemsAdapter(context, 3).getCount());
	}
}
