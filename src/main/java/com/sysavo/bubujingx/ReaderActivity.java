/*
 * Shows a book one screen at a time and keeps the offset where that screen starts in
 * currScreenStartPos. Taps on the outer thirds of the screen and horizontal flings turn pages.
 * pageDown adds the reader view's curEndPos to the offset. pageUp reads backwards, counts how many
 * characters fill one screen (accountPrevPos), and subtracts their size in bytes under ENCODING.
 * accountScreenWord turns font size and display size into characters per line and lines per
 * screen; it runs again when the font size or header visibility changes. Reading position and
 * bookmarks go through AccessDao, keyed by the book index plus ".umd"; colour style, night mode
 * and font size are saved in preferences.
 */
package com.sysavo.bubujingx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavo.bubujingx.adapter.MyGridAdapter;
import com.sysavo.bubujingx.dao.AccessDao;
import com.sysavo.bubujingx.util.CTime;
import com.sysavo.bubujingx.util.CTools;
import com.sysavo.bubujingx.util.PreferenceUtil;
import com.sysavo.bubujingx.widget.HeaderView;
import com.sysavo.bubujingx.widget.ReaderView;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements OnGestureListener so that the GestureDetector built in onCreate, fed by onTouchEvent,
 * hands taps, flings and long presses back to this activity.
 */
public class ReaderActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	public ReaderView readerView;
	public LinearLayout mLinearLayout;
	private GestureDetector gestureDetector;
	public BookDecoder bookDecoder;
	public HeaderView mHeaderView;
	/**
	 * Horizontal distance in pixels that a fling must exceed before onFling turns a page; shorter
	 * flings do nothing.
	 */
	private final int SWIPE_MIN_DISTANCE = 30;
	/**
	 * Byte offset into the decoded content where the current screen begins; it comes from the
	 * "pos" extra, moves with paging and bookmark jumps, and is stored by saveReadLog.
	 */
	public int currScreenStartPos = 0;
	private WindowManager windowManager;
	private Display display;
	private MyGridAdapter gridAdapter;
	private GridView myGridView1;
	private LayoutInflater mLayoutInflater;
	private View menuView;
	private PopupWindow popupWindow;
	private SeekBar seekbar = null;
	private TextView progressview;
	/**
	 * Gap added after each glyph when working out how many characters fit on a line.
	 */
	private float wordspace = 1;
	/**
	 * Row gap as a multiple of the glyph width, so one line takes wordwidth * (1 + rowspace)
	 * pixels of height.
	 */
	private float rowspace = 1;
	/**单格字宽*/
	private float wordwidth = 18;
	/**
	 * Index 0 to 2 of the colour style; it picks the page background, both in onCreate and in the
	 * grid click handler.
	 */
	public int styleType;
	private boolean isNight;
	public String fontsize;
	/** 一行最多字数 */
	private int lineMaxWords;
	/** 一屏最多行数 */
	private int oneScreenLines;
	/** 屏宽*/
	private int screenWidth;
	/** 屏高*/
	private int screenHeight;
	/**
	 * Lets the anonymous listeners pass this activity as a Context.
	 */
	private ReaderActivity myActivity;
	@SuppressWarnings("deprecation")
	private Paint customPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView txt01;
	private TextView txt02;
	private TextView txt03;
	public String showContent;
	public String bgColor;
	public String fontColor;
	
	/**
	 * Toggled by a tap in the centre of the screen; when true, accountScreenWord also takes the
	 * header height out of the text area.
	 */
	private boolean isShowHeader=false;
	private PopupWindow topPopupWindow;
	
	/**
	 * Static list that must be set before onCreate, because accountScreenWord calls size() on it.
	 * A non-empty list reserves the advert strip, and a tap in that strip opens the entry at
	 * MainActivity.readAdvertIndex.
	 */
	public static List<MainActivity.AdvertItem> readAdvertList;
	
	
	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each opening of the reader starts again from the first advert entry.
		MainActivity.readAdvertIndex=0;
		
		setContentView(R.layout.reader);
		
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Without extras, reading starts at offset 0.
			currScreenStartPos = bundle.getInt("pos");
		}
		
		mLinearLayout = (LinearLayout) this.findViewById(R.id.linearLayout01);
		mHeaderView = (HeaderView) this.findViewById(R.id.header);
		myActivity = this;
		
		windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		
		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) mLinearLayout.getLayoutParams(); // 取控件当前的布局参数
		// The text area leaves the advert strip, 75 px scaled by screen density as in the reader view.
		layParams.height = display.getHeight()-(int)(75 * MainActivity.screenDensity); // 控件的高设为屏高减广告高
		Log.i("admob", "layout height set value is "+layParams.height);
		mLinearLayout.setLayoutParams(layParams); // 使设置好的布局参数应用到控件

		gestureDetector = new GestureDetector(this);

		bookDecoder = new BookDecoder();
		// The saved style is used as an array index two lines down, so it must be 0, 1 or 2.
		styleType = PreferenceUtil.getValue(this,
				 PREFERENCE_TAG, getText(R.string.style_type).toString(), 0);
		// The saved colour style also gives the page its background at each opening.
		mLinearLayout.setBackgroundResource(new int[]{R.drawable.ypz, R.drawable.gqh, R.drawable.zyl}[styleType]);
		isNight = PreferenceUtil.getValue(this,
				 PREFERENCE_TAG, getText(R.string.isNight).toString(), false);
		
		readerView = (ReaderView) this.findViewById(R.id.textContent01);
		
		readerView.setAdvertH((int) (75 * MainActivity.screenDensity));
		readerView.setNight(isNight);
		mHeaderView.setNight(isNight);
		mHeaderView.setW(display.getWidth());
		
		// The default font size is 28 on displays wider than 320 px and 18 otherwise; a saved
		// value overrides either default.
		if(display.getWidth() > 320){
			fontsize = PreferenceUtil.getValue(this,
					PREFERENCE_TAG, getText(R.string.font_size).toString(), "28");
		}else{
			fontsize = PreferenceUtil.getValue(this,
					PREFERENCE_TAG, getText(R.string.font_size).toString(), "18");
		}
		
		readerView.setFontSize(Integer.valueOf(fontsize));

		// Must run before the first page is read, so the reader view already has its width,
		// height, line length and lines per screen.
		accountScreenWord();

		// The first page is the text read forward from the starting offset.
		readerView.curPage = readFile("down", currScreenStartPos);
		
		readerView.setMContext(this);
		mHeaderView.setMContext(this);
		
		//初始化适配器
		gridAdapter = new MyGridAdapter(this, this);
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		menuView = mLayoutInflater.inflate(R.layout.reader_set, null, true);
		
		myGridView1 = (GridView) menuView.findViewById(R.id.gridView01);
		myGridView1.setNumColumns(3);
		myGridView1.setAdapter(gridAdapter);
		myGridView1.setFocusable(true);
		popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		seekbar = (SeekBar) menuView.findViewById(R.id.SeekBar01);
		progressview = (TextView) menuView.findViewById(R.id.txt09);

		// Choosing a grid cell makes its position the new style, saves it, swaps the page
		// background and redraws both views.
		myGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				styleType = position;
				
				PreferenceUtil.saveValue(myActivity,PREFERENCE_TAG,getText(R.string.style_type).toString(), styleType);
				switch (styleType) {
					case 0:
						mLinearLayout.setBackgroundResource(R.drawable.ypz);
						break;
					case 1:
						mLinearLayout.setBackgroundResource(R.drawable.gqh);
						break;
					case 2:
						mLinearLayout.setBackgroundResource(R.drawable.zyl);
						break;
				}
				
	            // Choosing a colour style always turns night mode off, and that choice is saved as
	            // well.
	            isNight=false;
	            readerView.setNight(isNight);
	            mHeaderView.setNight(isNight);
				PreferenceUtil.saveValue(myActivity,PREFERENCE_TAG,getText(R.string.isNight).toString(), isNight);
				
				readerView.update();
				mHeaderView.update();
			}

		});
		
		// Title comes from the static book held in MainActivity.umd.
		mHeaderView.setTitle(MainActivity.umd.getTitle());
		
		/*------------ 上部提示--begin-----------*/
		View topView = mLayoutInflater.inflate(R.layout.top_popup, null, true);
		txt01=(TextView) topView.findViewById(R.id.txt01);
		txt02=(TextView) topView.findViewById(R.id.txt02);
		txt03=(TextView) topView.findViewById(R.id.txt03);
		topPopupWindow = new PopupWindow(topView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		/*------------ 上部提示--end-----------*/
		
	}
	// Both prefetch threads and the UI thread read through the one BookDecoder, so one reads at a time.
	public synchronized String readFile(String direction, int pos) {
		String s = "";
		try {
			bookDecoder.setBrowsePos(pos);
			s = bookDecoder.getContent(direction);

			return s;
		}
		catch (Exception e) {
			// Any decoding error is printed and the empty string is returned, so callers get no
			// text rather than an exception.
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * Works only when the reader view reports both the incoming and the current transition
	 * finished, so taps during an animation are ignored. The offset moves only if the next start
	 * is still below the content length, which keeps the last screen in place.
	 */
	public void pageDown() {
		if (currScreenStartPos < bookDecoder.getContentLength() && readerView.isToFinish
				&& readerView.isCurFinish) {
			int ps = countNextStartPos(currScreenStartPos);
			if (ps < bookDecoder.getContentLength()) {
				currScreenStartPos = ps;
				readerView.startTransition(false);
			}
		}
	}

	/**
	 * Does nothing at offset 0 or while a page transition is still running.
	 */
	public void pageUp() {
		if (currScreenStartPos > 0 && readerView.isFromFinish
				&& readerView.isCurFinish) {
			currScreenStartPos = countUpStartPos(currScreenStartPos);
			readerView.startTransition(true);
		}
	}
	/**
	 * Clamps the offset into [0, content length], then reads the text before currScreenStartPos
	 * and steps back by the byte size of one screen of it. Example: if the last 300 characters
	 * fill one screen and encode to 600 bytes in ENCODING, an offset of 5000 becomes 4400.
	 */
	public int countUpStartPos(int s) {
		int pos = s;
		if (pos < 0)
			pos = 0;
		if (pos > bookDecoder.getContentLength())
			pos = bookDecoder.getContentLength();
		// An offset of 0 is returned unchanged, because there is nothing before it to read.
		if (pos <= bookDecoder.getContentLength() && pos > 0) {
			String cont = readFile("up",currScreenStartPos);
			int offset = accountPrevPos(cont);
			// Keeps the last offset characters of the text read backwards, which is exactly one
			// screen ending at the current start.
			String s1 = cont.substring((cont.length() - offset), cont.length());
			int bytes = 0;
			try {
				// The step back is counted in encoded bytes, not characters, because offsets are
				// byte positions in the content; if the encoding is unsupported the offset stays
				// where it was.
				bytes = s1.getBytes(ENCODING).length;
				pos -= bytes;
			}
			catch (UnsupportedEncodingException e) {
			}

		}
		return pos;
	}
	/**
	 * Clamps the offset, adds the span the reader view reports for the current screen (curEndPos),
	 * and clamps again. Example: length 10000, offset 9800, curEndPos 400 gives 10000, which
	 * pageDown treats as the end and does not move to.
	 */
	public int countNextStartPos(int s) {
		int pos = s;
		if (pos < 0)
			pos = 0;
		if (pos > bookDecoder.getContentLength())
			pos = bookDecoder.getContentLength();
		if (pos <= bookDecoder.getContentLength() && pos >= 0) {
			pos = pos + readerView.curEndPos;
			if (pos > bookDecoder.getContentLength())
				pos = bookDecoder.getContentLength();
			if (pos < 0)
				pos = 0;
		}
		return pos;
	}
	/**
	 * Walks the text from its end toward its start, counting characters until oneScreenLines lines
	 * are complete. The umdenter resource string or "\n" ends a line, and so does reaching
	 * lineMaxWords characters; "\r" is not counted toward line length. The character that
	 * completes the last line is not added. Example: 30 characters with no breaks, lineMaxWords
	 * 10, oneScreenLines 2 returns 19. Null or empty text gives 0, and an exception returns the
	 * count reached so far.
	 */
	public int accountPrevPos(String cont) {
		int n = 0;
		int lineWords = 0;
		int screenLines = 0;
		try {
			String strAllWords = cont;
			if (strAllWords != null) {
				int length = strAllWords.length();
				for (int m = length; m > 0; m--) {
					String oneWord = strAllWords.substring(m - 1, m);
					if (getText(R.string.umdenter).equals(oneWord)) {
						screenLines++;
						lineWords = 0;
					} else {
						if ("\n".equals(oneWord)) {
							screenLines++;
							lineWords = 0;
						} else {
							if (!("\n".equals(oneWord)) && !("\r".equals(oneWord))
									&& !getText(R.string.umdenter).equals(oneWord)) {
								lineWords += 1;
							}
							// lineWords is reset to 0 at each wrap, so this is true exactly when
							// lineWords reaches lineMaxWords.
							if ((lineWords + 1) % (lineMaxWords + 1) == 0) {
								screenLines++;
								lineWords = 0;
							}
						}
					}
					if (screenLines == oneScreenLines)
						break;
					n++;
				}
				return n;
			}
		}
		catch (Exception e) {
		}
		return n;
	}
	
	/**
	 * Measures the info06 resource text at the current font size as the glyph width. The text
	 * height is the display height less the header when it is shown, and less the advert strip
	 * when adverts exist. Example: width 480, glyph 28, wordspace 1 gives 480 / 29 = 16 characters
	 * per line. A height of 800 less a 75 px strip gives 725 / 56 = 12 lines.
	 */
	private void accountScreenWord() {
		//首先计算出一个字的宽度
		customPainter.setTextSize(Integer.valueOf(fontsize));
		wordwidth=customPainter.measureText(getText(R.string.info06).toString());
		screenWidth=display.getWidth();
		screenHeight=display.getHeight();
		
		readerView.setW(display.getWidth());

		Log.i("admob", "height is "+display.getHeight());
		// The reader view gets the full display height; only the line count uses the reduced
		// height.
		readerView.setH(screenHeight);
		
		/*--计算广告位高度--*/
		if(isShowHeader){
			screenHeight = screenHeight-mHeaderView.headerH;
			// The advert strip starts at the display height less its own height, and also less the
			// header height when the header is visible.
			readerView.setAdvertPos(display.getHeight()-mHeaderView.headerH-readerView.advertH);
		}else{
			readerView.setAdvertPos(display.getHeight()-readerView.advertH);
		}
		
		// 有广告时扣除广告位高度
		if(readAdvertList.size()>0){
			screenHeight=screenHeight-readerView.advertH;
		}
		
		lineMaxWords = (int) (screenWidth / (wordwidth + wordspace));
		oneScreenLines = (int) (screenHeight / (wordwidth + (wordwidth * rowspace)));
		
		readerView.setLineMaxWords(lineMaxWords);
		readerView.setOneScreenLines(oneScreenLines);
		// Splits the leftover line width in half to centre the text; with the numbers above, (480
		// - 29 * 16 + 1) / 2 = 8.5 px.
		float a  = (screenWidth - (wordwidth + wordspace) * lineMaxWords + wordspace) / 2;
		readerView.setLineFirstWordBeginPos(a);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	/**
	 * Night toggles the mode on both views and saves it; the directory item saves the reading
	 * position before opening BookActivity; the setting item opens the style and font popup.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.night:
            isNight=!isNight;
            readerView.setNight(isNight);
            mHeaderView.setNight(isNight);
			PreferenceUtil.saveValue(this,PREFERENCE_TAG,getText(R.string.isNight).toString(), isNight);
			readerView.update();
			mHeaderView.update();
			break;
		case R.id.dir:
			saveReadLog();
			Intent intent = new Intent();
			intent.setClass(this, BookActivity.class);
			startActivity(intent);
			break;
		case R.id.setting:
			readSetting();
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * Shows the settings popup at the bottom of the page and installs the seek bar listener again
	 * on each showing. Seek bar progress is font size minus 12, so progress 0 means size 12.
	 */
	private void readSetting() {
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation((View) findViewById(R.id.linearLayout01),
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		progressview.setText(String.valueOf(Integer.valueOf(fontsize)));
		seekbar.setProgress(Integer.valueOf(fontsize) - 12);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromTouch) {
				// While dragging, only the label changes; the layout is recomputed when the drag
				// ends.
				progressview.setText(String.valueOf(progress + 12));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				fontsize = String.valueOf(seekBar.getProgress() + 12);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int size = seekBar.getProgress() + 12;
				fontsize = String.valueOf(size);
				progressview.setText(fontsize);

				// accountScreenWord reads the fontsize field, so the field has to be updated
				// first, as it is just above.
				accountScreenWord();
				readerView.setFontSize(size);
				
				PreferenceUtil.saveValue(myActivity,PREFERENCE_TAG,getText(R.string.font_size).toString(), fontsize);
				readerView.update();
			}
		});
	}

	/**
	 * Zones are taken from the display, not from the text layout. A tap in the bottom advert strip
	 * opens the current advert when there is one. Otherwise the left third pages back and the
	 * right third pages forward; at width 480 that means x < 160 and x > 320. A tap in the 120 px
	 * square at the centre shows or hides the header and recomputes the layout.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int x = (int) e.getX();
		int y = (int) e.getY();
		int centerX = display.getWidth() / 2;
		int centerY = display.getHeight() / 2;
		
		   if(y > display.getHeight()-readerView.advertH){
			   if(readAdvertList.size()>0){
	            	Bundle bundle=new Bundle();
	            	bundle.putString("url", readAdvertList.get(MainActivity.readAdvertIndex).url);
	    			Intent intent = new Intent();
	    			intent.putExtras(bundle);
	    			intent.setClass(this, WebActivity.class);
	    			startActivity(intent);
	            }
		   } else 
		if (x < display.getWidth()/3) {
			pageUp();
		} else if (x > display.getWidth()*2 / 3){
			pageDown();
		}else if (x > centerX - 60 && x < centerX + 60 && y > centerY - 60 && y < centerY + 60) {
			isShowHeader=!isShowHeader;
			if(!isShowHeader){
				mHeaderView.setVisibility(View.GONE);
			}else{
				mHeaderView.setVisibility(View.VISIBLE);
			}
			
			accountScreenWord();
		}

		return false;
	}

	/**
	 * Only horizontal distance counts: right to left beyond 30 px pages forward, left to right
	 * pages back; velocity is ignored.
	 */
	@Override
	public boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
			pageDown();
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
			pageUp();
		}
		return false;
	}
	/**
	 * A long press inside the same central 120 px square opens the bookmark dialog.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int x = (int) e.getX();
		int y = (int) e.getY();
		int centerX = display.getWidth() / 2;
		int centerY = display.getHeight() / 2;
		if (x> centerX - 60 && x < centerX + 60 && y > centerY - 60 && y < centerY + 60) {
			addMarks();
		}
	}
	@Override
	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	/**
	 * Every touch on the activity goes through the gesture detector, which calls back into the
	 * listener methods above.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key stores the reading position before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveReadLog();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Updates the reading-log row for bookIndex + ".umd" if it exists, or otherwise inserts a full
	 * row with title and author from MainActivity.umd. Example: offset 2500 of 10000 gives
	 * progress "25%".
	 */
	public void saveReadLog(){
		String bookpath = MainActivity.bookIndex + ".umd";
		AccessDao db = new AccessDao(this);
		// Progress is a whole-number percentage; an empty book counts as 0%.
		int progress = bookDecoder.getContentLength() > 0 ? currScreenStartPos * 100 / bookDecoder.getContentLength() : 0;
		String ct = CTime.getTime(14);
		Map<String,String> map = new HashMap<String,String>();
		if(db.isExistReadLog(bookpath)){
			map.put("readstartpos", String.valueOf(currScreenStartPos));
			map.put("flag", "1");
			map.put("bookcontentlen", String.valueOf(bookDecoder.getContentLength()));
			map.put("updatetime", ct);
			map.put("progress", String.valueOf(progress) + "%");
			map.put("bookintro", "");
			db.updateReadLog(ct, bookpath, map);
		}else{
			map.put("bookid", "0");
			map.put("bookname", MainActivity.umd.getTitle());
			map.put("realname", MainActivity.umd.getTitle());
			map.put("bookauther", MainActivity.umd.getAuthor());
			map.put("bookpath", bookpath);
			map.put("inputtime", ct);
			map.put("readstartpos", String.valueOf(currScreenStartPos));
			map.put("bookintro", "");
			map.put("coverpath", "");
			map.put("updatetime", ct);
			map.put("flag", "1");
			map.put("bookcontentlen", String.valueOf(bookDecoder.getContentLength()));
			map.put("coveroffset", "");
			map.put("coversize", "");
			map.put("progress", String.valueOf(progress) + "%");
			map.put("filename", CTools.getFileName(bookpath));
			db.saveReadLog(map);
		}
	}
	//书签对话框
	public String intro;
	/**
	 * Loads the book's bookmarks into three parallel arrays indexed by list position: label,
	 * database id and start offset. The Add button asks for a name; Go jumps to the one checked
	 * bookmark; Delete removes every checked bookmark.
	 */
	private void addMarks() {
		final String bookpath = MainActivity.bookIndex + ".umd";
		intro = readerView.curPage;
		final AccessDao db = new AccessDao(this);
		//获取该书全部书签
		List<Message> msglist = db.getMarksList(bookpath);

		//多选列表，用来保存你选择的数据，以便删除相应的数据
		final CharSequence[] items =new CharSequence[msglist.size()];
		final Integer[] integerArray = new Integer[msglist.size()]; 
		final Integer[] startposArray = new Integer[msglist.size()];
		int i= 0;
		boolean[] bool = new boolean[msglist.size()];
		for (Message msg : msglist) { // 增强型for循环
			String ct = "";
			// The formatted time is appended on a second line only when the stored time string is
			// longer than 12 characters.
			if(msg.getData().getString("inputtime")!=null&&!"".equals(msg.getData().getString("inputtime").trim())&&msg.getData().getString("inputtime").length()>12){
				ct="\n"+CTime.formattime3(msg.getData().getString("inputtime"));
			}
			items[i] = msg.getData().getString("bookmark")+ct;
			integerArray[i] = msg.getData().getInt("id"); 
			startposArray[i] = msg.getData().getInt("readstartpos"); 
			bool[i] = false;
			i++;
		}

		//注意Map的使用不能放在Builder里面
		final Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.shuqian);
	
		// With no bookmarks the dialog shows a message instead of a list, so Go and Delete then
		// see an empty map.
		if(msglist!=null&&msglist.size()>0){
			dialog.setMultiChoiceItems(items, bool, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (isChecked) {
						map.put(which, which);
					} else {
						map.remove(which);
					}
				}
			});
			
		}else{
			dialog.setMessage(R.string.info04);
		}
		
		dialog.setPositiveButton(getText(R.string.addmarks).toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				AlertDialog.Builder rnDialog  = new AlertDialog.Builder(myActivity);
				rnDialog.setTitle(R.string.addmarks);
				final EditText edit = new EditText(myActivity);
				FrameLayout fl = new FrameLayout(myActivity);
				fl.addView(edit, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				
				String tmpString="";
				if(getIntro(intro)!=null){
					tmpString=getIntro(intro);
				}
				try {
					// getIntro returns GBK URL-encoded text, so decoding with the same charset
					// gives back the plain summary for editing.
					edit.setText(URLDecoder.decode(tmpString, "GBK"));
				} catch (UnsupportedEncodingException e1) {
				}
				
				rnDialog.setView(fl);
				rnDialog.setPositiveButton(getText(R.string.queding).toString(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// A blank name is ignored without a message; otherwise the bookmark is
							// saved at the current screen offset.
							if (edit.getText() != null && !"".equals(edit.getText().toString().trim())) {
								db.saveBookMark(CTime.getTime(14), edit.getText().toString().trim(), CTime.getTime(14), MainActivity.umd.getTitle(),MainActivity.umd.getAuthor(), bookpath, currScreenStartPos);
								Toast.makeText(ReaderActivity.this, R.string.selmarks3,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				rnDialog.setNegativeButton(getText(R.string.quxiao).toString(),new DialogInterface.OnClickListener() {
			                        @Override  
			                        public void onClick(DialogInterface dialog, int which) {  
			                            
			                        }
			                 });
				rnDialog.show();
			}
		});
		
		dialog.setNeutralButton(getText(R.string.gomarks).toString(),new DialogInterface.OnClickListener() {
	                @Override  
	                public void onClick(DialogInterface dialog, int which) {  
	                    // 未恰好选中一个书签时重新打开书签框并提示
	                    if (map.size() != 1) {
	                    	addMarks();
			    			AlertDialog.Builder dialog2 = new AlertDialog.Builder(myActivity);
			    			dialog2.setTitle(R.string.tishi);
	                    	if (map.size() == 0) {
	    		    			dialog2.setMessage(myActivity.getText(R.string.selmarks2));
	    					} else {
	    		    			dialog2.setMessage(myActivity.getText(R.string.selmarks));
	    					}
	    					dialog2.setNegativeButton(getText(R.string.guanbi).toString(),new DialogInterface.OnClickListener() {
	    		                        @Override  
	    		                        public void onClick(DialogInterface dialog, int which) {  
	    		                            
	    		                        }
	    		                 });
	    					dialog2.show();
					} else { // 成功将阅读位置设置到书签
						// The map holds exactly one entry here, so the loop sets the offset once.
						Iterator <Map.Entry<Integer, Integer>> iter = map.entrySet().iterator();
						while (iter.hasNext()) { 
							Map.Entry<Integer, Integer> entry = iter.next();
							currScreenStartPos = startposArray[entry.getValue()]; 
						}
						bookDecoder.setBrowsePos(currScreenStartPos);
						readerView.curPage = readFile("down", currScreenStartPos);
						readerView.update();
					}
	                    
	                }
	        });

		// Deletes each checked bookmark by its database id; the open list is not rebuilt
		// afterwards.
		dialog.setNegativeButton(getText(R.string.delmarks).toString(),new DialogInterface.OnClickListener() {
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                            if(map!=null&&map.size()>0){
                            	Iterator <Map.Entry<Integer, Integer>> iter = map.entrySet().iterator();
								while (iter.hasNext()) { 
									Map.Entry<Integer, Integer> entry = iter.next();
									db.delBookMark(integerArray[entry.getValue()], bookpath);
								}
								Toast.makeText(ReaderActivity.this, R.string.selmarks4, Toast.LENGTH_SHORT).show();
                            }
                            
                        }
                 });
		dialog.show(); 
	}
	
	/*过滤空白后取前16个字作为书签简介*/
	private String getIntro(String content){
		String r="";
		if(content==null||"".equals(content.trim()))return "";
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
	    String s =p.matcher(content).replaceAll("");
	    StringBuffer res = new StringBuffer();
	    char[] chars = s.toCharArray();
	    int i = 0;
	    for (char c : chars){
	        i++;
	        res.append(String.valueOf(c));
	        // The check follows the append, so the 16th character is kept before the loop stops.
	        if (i > 15) break;
	    }
	    try {
	    	r = URLEncoder.encode(res.toString()+"...", "gbk");
	    }catch(UnsupportedEncodingException vx){ }
		return r;
	}
}
