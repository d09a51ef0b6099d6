/*
 * Robolectric tests of the reader: page turns by tap and swipe, crossing compressed block
 * boundaries, decoder reads from two threads, thread shutdown, the header, settings, night mode
 * and the advert strip. Expected pages are rebuilt independently by unzipping every block of
 * MainActivity.umd and decoding UTF-16LE, so a byte position pos maps to character pos / 2.
 * openReader must run before reopen, since both use the static book field. settle follows every
 * start or turn, because neighbour pages are prepared in the background.
 */
package com.sysavo.bubujingx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.sysavo.bubujingx.util.FileTools;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	/**
	 * The book page that openReader or the test last opened; reopen needs it to press start again.
	 */
	static BookActivity book;

	/** Starts the app, opens the big book's page and, from its start button, the reader. */
	static ReaderActivity openReader() throws Exception {
		book = BookTest.openBook(App.launch(), R.id.gridView01, 0);
		book.findViewById(R.id.bt01).performClick();
		return settle(App.next(book, ReaderActivity.class));
	}

	/** Opens the reader again, as the start button does, at this position. */
	static ReaderActivity reopen(int pos) throws Exception {
		book.findViewById(R.id.bt01).performClick();
		// Takes the intent that start would use and overrides only its pos extra.
		Intent intent = shadowOf(book).getNextStartedActivity().putExtra("pos", pos);
		return settle(Robolectric.buildActivity(ReaderActivity.class, intent).setup().get());
	}

	/** Draws the screen and waits for the reader's threads to prepare both neighbour pages. */
	static ReaderActivity settle(final ReaderActivity reader) throws Exception {
		// The draw idles the main looper, so pending layout and posted work run before the two
		// finished flags are polled.
		App.draw(reader, null);
		App.waitFor(() -> reader.readerView.isToFinish && reader.readerView.isFromFinish);
		return reader;
	}

	static void tap(ReaderActivity reader, float x, float y) {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at one spot 50 ms apart, short enough to count as a tap rather than a long
		// press.
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void swipe(ReaderActivity reader, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		// One move to the midpoint gives the gesture its direction; all three events share y =
		// 200.
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/** Makes the gesture, waits for the page turn it starts to end, then draws the new page. */
	static void turn(final ReaderActivity reader, Runnable gesture) throws Exception {
		final String before = reader.readerView.curPage;
		gesture.run();
		// curPage is compared by reference, so any newly built page string counts as a turn once
		// the transition has ended.
		App.waitFor(() -> !reader.readerView.inTransition && reader.readerView.curPage != before);
		settle(reader);
	}

	/** The whole text of the open book, every block unpacked. */
	static String fullText() throws Exception {
		StringBuilder text = new StringBuilder();
		for (byte[] block : MainActivity.umd.dataList) {
			// Each block inflates to UTF-16LE text, and joining the blocks in list order gives the
			// book's text.
			text.append(new String(FileTools.unzip(block), "UTF-16LE"));
		}
		return text.toString();
	}

	/** The text that a page read down from this byte position shows. */
	static String from(String text, int pos) {
		// A page holds at most 2000 characters from pos / 2, clipped at the end of the text: pos
		// 600 gives characters 300 to 2300.
		return text.substring(pos / 2, Math.min(text.length(), pos / 2 + 2000));
	}

	/** The colour that most of the text area shows. */
	static int background(ReaderActivity reader) throws Exception {
		Bitmap screen = App.draw(reader, null);
		Map<Integer, Integer> count = new HashMap<Integer, Integer>();
		// Samples every fifth pixel of a 320 by 390 area, 64 by 78 points; alpha is forced to
		// opaque so the result compares with Color.parseColor.
		for (int y = 0; y < 390; y += 5) {
			for (int x = 0; x < 320; x += 5) {
				count.merge(screen.getPixel(x, y) | 0xff000000, 1, Integer::sum);
			}
		}
		// The most frequent colour wins, so text pixels do not decide the result.
		return Collections.max(count.entrySet(), Map.Entry.comparingByValue()).getKey();
	}

	@Test
	public void pagesTurnByTapAndSwipeAndStopAtTheStart() throws Exception {
		ReaderActivity reader = openReader();
		String text = fullText();
		assertEquals(from(text, 0), reader.readerView.curPage);
		int end = reader.readerView.curEndPos;
		assertTrue(end > 0);

		// At position 0, a tap on the left side starts no transition and keeps the start.
		tap(reader, 30, 200);
		assertFalse(reader.readerView.inTransition);
		assertEquals(0, reader.currScreenStartPos);

		turn(reader, () -> tap(reader, 300, 200));
		// A forward turn starts exactly where the previous page ended.
		assertEquals(end, reader.currScreenStartPos);
		assertEquals(from(text, end), reader.readerView.curPage);

		// A left-to-right swipe goes back, and the page then shown ends exactly at the old start.
		turn(reader, () -> swipe(reader, 100, 250));
		int back = reader.currScreenStartPos;
		assertTrue(back < end);
		assertEquals(text.substring(back / 2, end / 2), reader.readerView.curPage);

		// A right-to-left swipe goes forward again.
		turn(reader, () -> swipe(reader, 250, 100));
		assertTrue(reader.currScreenStartPos > back);
	}

	@Test
	public void pagesCrossBlockBoundariesAndStopAtTheEnd() throws Exception {
		openReader();
		String text = fullText();
		// 100 bytes, 50 characters, before BLOCK_SIZE, so the next page must read past that
		// boundary.
		int start = BookActivity.BLOCK_SIZE - 100;
		ReaderActivity reader = reopen(start);
		assertEquals(from(text, start), reader.readerView.curPage);

		turn(reader, () -> tap(reader, 300, 200));
		int next = reader.currScreenStartPos;
		assertTrue(next > BookActivity.BLOCK_SIZE);
		assertEquals(from(text, next), reader.readerView.curPage);

		turn(reader, () -> tap(reader, 30, 200));
		int back = reader.currScreenStartPos;
		assertTrue(back < BookActivity.BLOCK_SIZE);
		assertEquals(text.substring(back / 2, next / 2), reader.readerView.curPage);

		// 50 characters before the end of the text; a forward tap there starts no transition and
		// keeps the position.
		int last = text.length() * 2 - 100;
		ReaderActivity atEnd = reopen(last);
		tap(atEnd, 300, 200);
		assertFalse(atEnd.readerView.inTransition);
		assertEquals(last, atEnd.currScreenStartPos);
	}

	@Test
	public void decoderReadsDownAcrossABlockEndAndUpFromABlockStart() throws Exception {
		BookTest.openBook(App.launch(), R.id.gridView01, 0);
		String text = fullText();
		BookDecoder decoder = new BookDecoder();
		// 1000 bytes, 500 characters, before 2 * BLOCK_SIZE, so the 2000 characters read down run
		// 1500 characters past that point.
		int pos = 2 * BookActivity.BLOCK_SIZE - 1000;
		decoder.setBrowsePos(pos);
		assertEquals(text.substring(pos / 2, pos / 2 + 2000), decoder.getContent("down"));
		pos = BookActivity.BLOCK_SIZE;
		decoder.setBrowsePos(pos);
		// Reading up from BLOCK_SIZE must return the 2000 characters that end exactly there.
		assertEquals(text.substring(pos / 2 - 2000, pos / 2), decoder.getContent("up"));
	}

	@Test
	public void nextAndPreviousPageThreadsReadTheirOwnPages() throws Exception {
		ReaderActivity reader = openReader();
		String text = fullText();
		int down = BookActivity.BLOCK_SIZE - 1000, up = 2 * BookActivity.BLOCK_SIZE + 600;
		// The expected pages: 2000 characters down from one position, and the 2000 characters
		// ending at the other.
		String downPage = from(text, down), upPage = text.substring(up / 2 - 2000, up / 2);
		// As the two prefetch threads do, two threads read through the reader's one decoder.
		int[] wrong = { 0, 0 };
		// Each thread reads its own position 300 times and counts results that differ from its
		// expected page; any count above zero means the two reads disturbed each other.
		Thread next = new Thread(() -> { for (int i = 0; i < 300; i++) if (!downPage.equals(reader.readFile("down", down))) wrong[0]++; });
		Thread previous = new Thread(() -> { for (int i = 0; i < 300; i++) if (!upPage.equals(reader.readFile("up", up))) wrong[1]++; });
		next.start();
		previous.start();
		next.join();
		previous.join();
		assertEquals(0, wrong[0] + wrong[1]);
	}

	/** The threads that run the code of the app's views now. */
	static Set<Thread> viewThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		// One snapshot of every stack; a thread counts if any of its frames is in the widget
		// package, and the set keeps each thread once.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.sysavo.bubujingx.widget.")) {
					threads.add(thread.getKey());
				}
			}
		}
		return threads;
	}

	@Test
	public void leavingTheReaderEndsItsThreads() throws Exception {
		book = BookTest.openBook(App.launch(), R.id.gridView01, 0);
		book.findViewById(R.id.bt01).performClick();
		// Threads already running before the reader starts are removed from the count below.
		Set<Thread> before = viewThreads();
		ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(book).getNextStartedActivity()).setup();
		settle(reader.get());
		// Page turns, next and previous page, advert rotation and the header's clock.
		Set<Thread> threads = new HashSet<Thread>();
		App.waitFor(() -> {
			threads.addAll(viewThreads());
			threads.removeAll(before);
			// Collects across polls until exactly five new widget threads have been seen.
			return threads.size() == 5;
		});
		reader.destroy();
		// All end at once but the advert rotation, which ends after its minute's sleep.
		App.waitFor(() -> threads.stream().filter(Thread::isAlive).count() <= 1);
	}

	@Test
	public void centreTapShowsAndHidesTheHeader() throws Exception {
		ReaderActivity reader = openReader();
		// A tap in the centre toggles the header instead of turning a page.
		tap(reader, 160, 235);
		assertEquals(View.VISIBLE, reader.mHeaderView.getVisibility());
		// Saves the screen with the header shown to target/reader.png for inspection.
		App.draw(reader, "target/reader.png");
		assertEquals("0%", reader.mHeaderView.getProgress());
		assertEquals("林间小记", reader.mHeaderView.getTitle());
		assertTrue(reader.mHeaderView.getTime().matches("\\d\\d:\\d\\d"));
		tap(reader, 160, 235);
		assertEquals(View.GONE, reader.mHeaderView.getVisibility());
	}

	@Test
	public void settingsSetFontSizeAndStyleForTheNextOpening() throws Exception {
		ReaderActivity reader = openReader();
		shadowOf(reader).clickMenuItem(R.id.setting);
		PopupWindow popup = shadowOf(reader.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		SeekBar seek = (SeekBar) popup.getContentView().findViewById(R.id.SeekBar01);
		// The seek bar starts at 6; moving it to 10 and ending the drag shows a size of 22.
		assertEquals(6, seek.getProgress());
		seek.setProgress(10);
		// setProgress does not call onStopTrackingTouch, so the test calls it as lifting the
		// finger would.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals("22", ((TextView) popup.getContentView().findViewById(R.id.txt09)).getText().toString());
		GridView styles = (GridView) popup.getContentView().findViewById(R.id.gridView01);
		assertEquals(3, styles.getAdapter().getCount());
		// Picks the third of the three styles, whose colour the background then shows.
		styles.performItemClick(null, 2, 2);
		assertEquals(Color.parseColor("#c7edcc"), background(reader));

		// Reopening reads the size and style back, which shows both were saved.
		reader = reopen(0);
		assertEquals("22", reader.fontsize);
		assertEquals(2, reader.styleType);
		assertEquals(Color.parseColor("#c7edcc"), background(reader));
	}

	@Test
	public void nightModeIsSavedForTheNextOpening() throws Exception {
		ReaderActivity reader = openReader();
		shadowOf(reader).clickMenuItem(R.id.night);
		assertEquals(Color.parseColor("#101010"), background(reader));
		reader = reopen(0);
		assertTrue(reader.readerView.isNight());
		assertEquals(Color.parseColor("#101010"), background(reader));
		// Switching night mode off is saved too, as the next reopening shows.
		shadowOf(reader).clickMenuItem(R.id.night);
		assertFalse(reopen(0).readerView.isNight());
	}

	@Test
	public void advertStripShowsTheReadAdvertAndOpensItsPage() throws Exception {
		ReaderActivity reader = openReader();
		assertTrue(((View) reader.findViewById(R.id.adView)).getTag() instanceof AdRequest);
		Bitmap screen = App.draw(reader, null);
		// The strip's colour is sampled at (10, 440), with alpha ignored.
		assertEquals(Color.parseColor("#18798c"), screen.getPixel(10, 440) | 0xff000000);
		// A tap on the strip opens the first read advert's URL in WebActivity.
		tap(reader, 160, 440);
		WebView web = (WebView) App.next(reader, WebActivity.class).findViewById(R.id.webview);
		assertEquals(ReaderActivity.readAdvertList.get(0).url, shadowOf(web).getLastLoadedUrl());
	}
}
