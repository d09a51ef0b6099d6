/*
 * Robolectric tests of the shelf and the book page. Tapping a cover shows a loading dialog while
 * the book loads on another thread, then starts the book page. The book page fills in title,
 * author, progress and chapters from MainActivity.umd and unpacks the blocks in the background.
 * The static helpers chain these steps so other test classes can open a book and wait until every
 * block is ready.
 */
package com.sysavo.bubujingx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

	/** Taps the cover at this place of the shelf's grid. */
	static void tapCover(MainActivity main, int grid, int position) {
		GridView view = (GridView) main.findViewById(grid);
		// Builds the cell's view through the adapter and passes the position as the id as well,
		// the way a real tap on that cell reaches the grid's listener.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** Taps the first cover and waits for the book page. */
	static BookActivity openBook(final MainActivity main, int grid, int position) throws Exception {
		tapCover(main, grid, position);
		// The activity starts only after loading ends on another thread, so the test polls instead
		// of reading the next intent at once.
		App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		BookActivity book = App.next(main, BookActivity.class);
		waitForBlocks();
		return book;
	}

	/** The book page unpacks the first block and lists them all on a thread of its own. */
	static void waitForBlocks() throws Exception {
		// Done once the number of unpacked blocks equals the number the book holds, which is three
		// for the first cover's book.
		App.waitFor(() -> BookDecoder.blockList.size() == MainActivity.umd.dataList.size());
	}

	@Test
	public void coverOpensBookPageWithTitleAuthorChaptersAndProgress() throws Exception {
		MainActivity main = App.launch();
		tapCover(main, R.id.gridView01, 0);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog is up as soon as the tap returns; the next two waits check that the
		// book page starts and that the dialog then closes.
		assertTrue(loading.isShowing());
		App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		App.waitFor(() -> !loading.isShowing());
		BookActivity book = App.next(main, BookActivity.class);
		assertEquals("林间小记", ((TextView) book.findViewById(R.id.txt001)).getText().toString());
		assertEquals("小舟", ((TextView) book.findViewById(R.id.txt002)).getText().toString());
		assertEquals("0%", ((TextView) book.findViewById(R.id.txt003)).getText().toString());
		ListView list = (ListView) book.findViewById(R.id.listview);
		assertEquals(6, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("第一章晨雾", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals(3, MainActivity.umd.dataList.size());
	}

	@Test
	public void chapterOpensReaderAtItsOffset() throws Exception {
		MainActivity main = App.launch();
		BookActivity book = openBook(main, R.id.gridView01, 0);
		ListView list = (ListView) book.findViewById(R.id.listview);
		list.performItemClick(null, 2, 2);
		// Offsets count characters and the reader takes a byte position, two bytes per UTF-16
		// character: an offset of 150 gives pos 300.
		int pos = shadowOf(book).getNextStartedActivity().getExtras().getInt("pos");
		assertEquals(MainActivity.umd.getOffsets()[2] * 2, pos);
		assertTrue(pos > 0);
	}

	@Test
	public void chapterTappedWhileTheBookLoadsOpensTheReaderOnceLoaded() throws Exception {
		MainActivity main = App.launch();
		tapCover(main, R.id.gridView01, 0);
		App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// A slow first block keeps the book page loading while the chapter is tapped.
		MainActivity.umd.dataList = new ArrayList<byte[]>(MainActivity.umd.dataList) {
			public byte[] get(int i) {
				try { Thread.sleep(1000); } catch (InterruptedException e) { }
				return super.get(i);
			}
		};
		BookActivity book = App.next(main, BookActivity.class);
		ListView list = (ListView) book.findViewById(R.id.listview);
		// The tap waits on a thread of its own, so a wait that never ends fails here.
		Thread tap = new Thread(() -> list.getOnItemClickListener().onItemClick(list, null, 2, 2));
		tap.setDaemon(true);
		tap.start();
		// Waits at most ten seconds; by then the tap must have waited for loading to end and then
		// started the reader.
		tap.join(10000);
		assertFalse(tap.isAlive());
		assertEquals(MainActivity.umd.getOffsets()[2] * 2, shadowOf(book).getNextStartedActivity().getExtras().getInt("pos"));
	}

	@Test
	public void missingBookShowsInfo02() throws Exception {
		MainActivity main = App.launch();
		// Points the second shelf item at a local index that the test expects to have no book, so
		// loading fails.
		MainActivity.mItems.get(1).localIndex = 7;
		tapCover(main, R.id.gridView01, 1);
		App.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getText(R.string.info02).toString(), ShadowToast.getTextOfLatestToast());
		// The failure must also close the loading dialog and start no activity.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void moreOpensWebPageAndExtShowsToast() throws Exception {
		MainActivity main = App.launch();
		tapCover(main, R.id.gridView01, 2);
		WebActivity web = App.next(main, WebActivity.class);
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The item's value is used unchanged as the URL: a local asset page with an imei query
		// parameter.
		assertEquals(MainActivity.mItems.get(2).value, shadowOf(view).getLastLoadedUrl());
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("file:///android_asset/more.html?imei="));

		tapCover(main, R.id.gridView02, 0);
		// An item of the second grid shows a toast instead of starting an activity.
		assertEquals("3_ext", ShadowToast.getTextOfLatestToast());
	}
}
