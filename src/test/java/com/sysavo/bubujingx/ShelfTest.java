package com.sysavo.bubujingx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs with Robolectric so the activity, its layouts and assets load without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@Test
	public void shelfShowsConfiguredItemsAndLoadsAdverts() throws Exception {
		MainActivity main = App.launch();
		// config.xml: two umd books, one more, one ext, then a "nothing" that takes no cell.
		assertEquals(5, MainActivity.mItems.size());
		// Three items take a cell in the first grid, one in the second and none in the third.
		assertEquals(3, ((GridView) main.findViewById(R.id.gridView01)).getAdapter().getCount());
		assertEquals(1, ((GridView) main.findViewById(R.id.gridView02)).getAdapter().getCount());
		assertEquals(0, ((GridView) main.findViewById(R.id.gridView03)).getAdapter().getCount());
		assertEquals(1, MainActivity.mItems.get(1).localIndex);
		assertEquals("1001", MainActivity.ptid);
		assertEquals("1", MainActivity.bbid);
		assertEquals("local", MainActivity.distr);
		// The device parameters join the item URLs; the emulated device has no id.
		assertEquals("file:///android_asset/more.html?imei=111111111111111&sjid=robolectric&imsi=null",
				MainActivity.mItems.get(2).value);
		assertNotNull(MainActivity.mainAdvertList.get(0).drawable);
		// Reader adverts are checked as decoded 320 by 75 bitmaps, while shelf adverts are checked
		// only for a drawable.
		assertEquals(320, ReaderActivity.readAdvertList.get(0).bitmap.getWidth());
		assertEquals(75, ReaderActivity.readAdvertList.get(0).bitmap.getHeight());
	}
}
