/*
 * Checks helpers used across screens: the shelf's cover view drawn into a bitmap, the read-log and
 * bookmark storage in AccessDao, and MainActivity.showDialog. Each test launches the app first so
 * the helpers get a real Context and the app's resources.
 */
package com.sysavo.bubujingx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;

import com.sysavo.bubujingx.dao.AccessDao;
import com.sysavo.bubujingx.widget.CoverView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

	@Test
	public void coverViewDrawsEachItemsCoverAtItsSlot() throws Exception {
		MainActivity main = App.launch();
		// Even an empty attribute set yields the configured items, as the first item's url shows.
		CoverView view = new CoverView(main, Robolectric.buildAttributeSet().build());
		assertEquals("umd/0.umd", view.mItems.get(0).url);
		Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String[] colours = { "#b03a2e", "#2e5aac", "#2e8b57", "#7d3c98" };
		for (int i = 0; i < colours.length; i++) {
			// Samples a pixel five in from each slot's top-left corner, inside the cover, for the
			// first four items.
			assertEquals(Color.parseColor(colours[i]), bitmap.getPixel(view.point[i][0] + 5, view.point[i][1] + 5));
		}
		// The "nothing" item's slot stays empty.
		assertEquals(0, bitmap.getPixel(view.point[4][0] + 5, view.point[4][1] + 5));
		// Built in code, the view reads config.xml too.
		Bitmap inCode = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// The one-argument constructor must put the first cover at the same slot as the first
		// view.
		new CoverView(main).draw(new Canvas(inCode));
		assertEquals(Color.parseColor(colours[0]), inCode.getPixel(view.point[0][0] + 5, view.point[0][1] + 5));
	}

	static Map<String, String> readLog(String bookpath, String progress) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("bookpath", bookpath);
		map.put("progress", progress);
		// A fixed timestamp and a start position of 100; only the path and the progress vary
		// between calls.
		map.put("updatetime", "20261212080000");
		map.put("readstartpos", "100");
		return map;
	}

	@Test
	public void readLogAndBookmarkHelpers() throws Exception {
		MainActivity main = App.launch();
		AccessDao dao = new AccessDao(main);
		File book = File.createTempFile("book", ".umd");
		// The temp file exists on disk and the second path does not, which decides which entry
		// loadReadLog lists.
		dao.saveReadLog(readLog(book.getPath(), "40%"));
		dao.saveReadLog(readLog("/gone/1.umd", "40%"));
		List<Message> reading = dao.loadReadLog(false);
		// Only books whose file is still there are listed.
		assertEquals(1, reading.size());
		assertEquals(book.getPath(), reading.get(0).getData().getString("bookpath"));
		assertEquals(0, dao.loadReadLog(true).size());
		// delLately reports success, and afterwards the surviving entry is no longer found by its
		// path.
		assertTrue(dao.delLately());
		assertEquals(0, dao.getReadLogByPath(book.getPath()).size());

		dao.saveBookMark("1", "甲", "20261212080000", "林间小记", "小舟", "0.umd", 100);
		// Moves marks from the old book path to the new one: afterwards none is found under 0.umd
		// and one is found under 5.umd.
		dao.updateBookMark("20261212080100", "0.umd", "5.umd");
		assertEquals(0, dao.getMarksList("0.umd").size());
		assertEquals(1, dao.getMarksList("5.umd").size());
	}

	@Test
	public void showDialogHandsTheOkButtonToTheListener() throws Exception {
		MainActivity main = App.launch();
		final int[] clicked = { 0 };
		main.showDialog("", "消息", (dialog, which) -> clicked[0]++);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("", shadowOf(dialog).getTitle().toString());
		assertEquals("消息", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Negative is pressed first to show that it never reaches the listener. Idling then
		// delivers any click the dialog posted. The count of one means only the positive press
		// arrived.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clicked[0]);
	}
}
