/*
 * Tests that the reading position survives leaving the reader, and that bookmarks are added,
 * listed, followed and deleted per book. The reader is reached through the BookTest and ReaderTest
 * helpers. Bookmarks are driven by a long press in the centre of the screen, which opens a dialog
 * whose positive, neutral and negative buttons add, go to and delete marks. Stored state is then
 * checked directly through AccessDao, keyed by the first cover's book path.
 */
package com.sysavo.bubujingx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavo.bubujingx.dao.AccessDao;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressAndBookmarkTest {

	static List<Message> readLog(ReaderActivity reader) {
		// Read-log entries for the first cover's book, whose path is stored as 0.umd.
		return new AccessDao(reader).getReadLogByPath("0.umd");
	}

	static void turnPage(ReaderActivity reader) throws Exception {
		// A tap near the right edge moves one page forward.
		ReaderTest.turn(reader, () -> ReaderTest.tap(reader, 300, 200));
	}

	@Test
	public void backKeyAndDirSaveProgressThatTheBookPageResumes() throws Exception {
		MainActivity main = App.launch();
		BookActivity book = BookTest.openBook(main, R.id.gridView01, 0);
		((ListView) book.findViewById(R.id.listview)).performItemClick(null, 3, 3);
		ReaderActivity reader = ReaderTest.settle(App.next(book, ReaderActivity.class));
		turnPage(reader);
		// Byte position of the top of the page now shown.
		int pos = reader.currScreenStartPos;
		// Integer percentage, truncated: a position of 4000 in a length of 16000 gives "25%".
		String percent = pos * 100 / reader.bookDecoder.getContentLength() + "%";

		// The dir menu item saves the position to the read log and returns to the book page.
		shadowOf(reader).clickMenuItem(R.id.dir);
		assertEquals(pos, readLog(reader).get(0).getData().getInt("readstartpos"));
		book = App.next(reader, BookActivity.class);
		assertEquals(percent, ((TextView) book.findViewById(R.id.txt003)).getText().toString());
		assertEquals(book.getText(R.string.info05), ((TextView) book.findViewById(R.id.txt004)).getText());
		// The start button is pressed only once every block is unpacked.
		BookTest.waitForBlocks();
		book.findViewById(R.id.bt01).performClick();
		reader = ReaderTest.settle(App.next(book, ReaderActivity.class));
		// Start must reopen the reader where the saved entry points.
		assertEquals(pos, reader.currScreenStartPos);

		turnPage(reader);
		// The back key saves as well, replacing the earlier entry instead of adding a second one.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		List<Message> log = readLog(reader);
		assertEquals(1, log.size());
		assertEquals(reader.currScreenStartPos, log.get(0).getData().getInt("readstartpos"));
	}

	static AlertDialog longPressCentre(ReaderActivity reader) {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 235, 0));
		// Moves the main looper's clock past the long-press timeout so the pending long-press
		// callback runs before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 160, 235, 0));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog's button; the dialog hands the click on through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling lets the posted click run before the caller looks for the next dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds a bookmark from the dialog under this name, or under the one prefilled if null. */
	static String addMark(ReaderActivity reader, String name) {
		press(longPressCentre(reader), DialogInterface.BUTTON_POSITIVE);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		// The add dialog's custom view is a FrameLayout whose first child is the name field.
		EditText edit = (EditText) ((FrameLayout) shadowOf(add).getView()).getChildAt(0);
		String prefilled = edit.getText().toString();
		if (name != null) {
			edit.setText(name);
		}
		press(add, DialogInterface.BUTTON_POSITIVE);
		return prefilled;
	}

	@Test
	public void bookmarksAreAddedNewestFirstWithTheirTime() throws Exception {
		ReaderActivity reader = ReaderTest.openReader();
		AlertDialog marks = longPressCentre(reader);
		// With no marks yet, the dialog shows info04 as its message instead of a list.
		assertEquals(reader.getText(R.string.info04), shadowOf(marks).getMessage());

		String prefilled = addMark(reader, null);
		assertTrue(prefilled, prefilled.startsWith("第一章晨雾") && prefilled.endsWith("..."));
		assertEquals(reader.getText(R.string.selmarks3), ShadowToast.getTextOfLatestToast());
		turnPage(reader);
		addMark(reader, "第二页");
		// A name made only of spaces adds no mark, so only two are listed afterwards.
		addMark(reader, "   ");

		CharSequence[] items = shadowOf(longPressCentre(reader)).getItems();
		assertEquals(2, items.length);
		// Each entry is the name, a newline and the time as yyyy-MM-dd HH:mm, the shape
		// CTime.formattime3 produces; the newest comes first.
		assertTrue(items[0].toString(), items[0].toString().matches("第二页\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(items[1].toString().startsWith(prefilled + "\n"));
	}

	@Test
	public void goAndDeleteActOnTheCheckedBookmarks() throws Exception {
		ReaderActivity reader = ReaderTest.openReader();
		addMark(reader, "开头");
		turnPage(reader);
		int second = reader.currScreenStartPos;
		addMark(reader, "第二页");
		// Moves the reader back to the start, so that going to a mark shows up as a change.
		reader.currScreenStartPos = 0;

		// Go with nothing checked answers with selmarks2.
		press(longPressCentre(reader), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(reader.getText(R.string.selmarks2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		AlertDialog marks = longPressCentre(reader);
		marks.getListView().performItemClick(null, 0, 0);
		marks.getListView().performItemClick(null, 1, 1);
		// With two marks checked, go answers with selmarks instead of moving.
		press(marks, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(reader.getText(R.string.selmarks), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		marks = longPressCentre(reader);
		// Item 0 is the newest mark, the one saved on the second page.
		marks.getListView().performItemClick(null, 0, 0);
		press(marks, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(second, reader.currScreenStartPos);
		// The page shown is rebuilt from that position, not just the number changed.
		assertEquals(ReaderTest.from(ReaderTest.fullText(), second), reader.readerView.curPage);

		marks = longPressCentre(reader);
		// Item 1 is the older mark, the one added at the start.
		marks.getListView().performItemClick(null, 1, 1);
		press(marks, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(reader.getText(R.string.selmarks4), ShadowToast.getTextOfLatestToast());
		CharSequence[] items = shadowOf(longPressCentre(reader)).getItems();
		assertEquals(1, items.length);
		assertTrue(items[0].toString().startsWith("第二页\n"));
	}

	@Test
	public void bookmarksAreKeptPerBook() throws Exception {
		AccessDao dao = new AccessDao(App.launch());
		dao.saveBookMark("1", "甲", "20261212080000", "林间小记", "小舟", "0.umd", 100);
		dao.saveBookMark("2", "乙", "20261212080100", "雨夜来信", "阿远", "1.umd", 200);
		List<Message> marks = dao.getMarksList("1.umd");
		assertEquals(1, marks.size());
		assertEquals("乙", marks.get(0).getData().getString("bookmark"));
		assertEquals(200, marks.get(0).getData().getInt("readstartpos"));
		// The id belongs to a mark of 1.umd but the path given is 0.umd; the test expects that
		// mark to survive.
		dao.delBookMark(marks.get(0).getData().getInt("id"), "0.umd");
		assertEquals(1, dao.getMarksList("1.umd").size());
	}
}
