/*
 * Shows one screen of book text and slides to the next or previous screen over eight frames. Pages
 * are rendered off screen into three shared static bitmaps: curBit for the visible page, toBit for
 * the next and fromBit for the previous. Two polling threads refill toBit and fromBit whenever
 * onDraw marks them stale. startTransition wakes the animation thread, which posts one redraw per
 * frame and then makes the prefetched page current. A fourth thread rotates the advert every
 * minute. Call setMContext and the size and line setters before the first draw, which creates the
 * bitmaps and starts all four threads.
 */
package com.sysavo.bubujingx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sysavo.bubujingx.MainActivity;
import com.sysavo.bubujingx.R;
import com.sysavo.bubujingx.ReaderActivity;
import com.sysavo.bubujingx.util.IData;

import java.io.UnsupportedEncodingException;

public class ReaderView extends View implements Runnable, IData {
	private Paint customPainter = new Paint();
	private int custFontSize = 18;
	private int custFontColor = Color.BLACK;
	private int custBackgroundColor = Color.WHITE;
	private float wordspace = 1;
	private float rowspace = 1;
	private float wordwidth;// 字宽
	private int lineMaxWords = 16;// 每行多少字
	private float lineFirstWordBeginPos;// 每行第一个字开始位置
	private int oneScreenLines;// 每屏显示行数
	/**
	 * Byte length, in ENCODING, of the text that fits on the current page; only draws with flag 0
	 * set it.
	 */
	public int curEndPos = 0;// 每屏显示的最后内容指针
	private int W = 320;
	private int H = 480;
	private int advertPos;
	public int advertH = 75;
	private ReaderActivity mContext;
	public static Bitmap bmp = null;
	public String curPage;
	protected String direction;
	protected boolean isNight;
	Canvas curCanvas;
	Canvas fromCanvas;
	Canvas toCanvas;
	ReaderView myview;
	public static Bitmap fromBit;
	public static Bitmap toBit;
	public static Bitmap curBit;
	public volatile boolean inTransition;
	protected final Object ANIM_LOCK = new Object();
	protected final Object TO_LOCK = new Object();
	protected final Object FROM_LOCK = new Object();
	protected volatile boolean running;
	protected int frame = 1;
	/**
	 * Eight frames about 50 ms apart make one page turn last roughly 400 ms.
	 */
	protected int m_frames = 8;
	protected long frameDelay = 50;
	protected String toPage;
	protected String fromPage;
	protected boolean transitionBack;
	/**
	 * A run flag asks a prefetch thread to rebuild its page, and the matching finish flag records
	 * that its bitmap is ready.
	 */
	public volatile boolean toRun;
	public volatile boolean isToFinish;
	public volatile boolean fromRun;
	public volatile boolean isFromFinish;
	boolean isDrawFinish;
	protected boolean isOrientationChange;
	private Context context;
	public boolean isCurFinish;
	private boolean isThreadStart;

	public ReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.running = true;
		this.toRun = true;
		this.fromRun = true;
		this.context = context;
		this.customPainter.setAntiAlias(true);
		this.customPainter.setFlags(Paint.ANTI_ALIAS_FLAG);
		this.isOrientationChange = true;
		this.isThreadStart = true;
		initializePaint();
	}

	public void start() {
		new Thread(this).start();
		toPageThread();
		fromPageThread();
		advertThread();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// isOrientationChange starts true, so the first draw creates the bitmaps at W by H;
		// initBitmap skips any that already exist, so later draws keep that first size.
		if (isOrientationChange) {
			Log.i("admob", "read view height is " + H + " width is " + W);
			initBitmap(W, H);
			isOrientationChange = false;
		}
		if (inTransition) {
			paintTransition(canvas, W, frame, m_frames, transitionBack);
			if (ReaderActivity.readAdvertList.size() > 0) {
				Bitmap bitmap = ReaderActivity.readAdvertList
						.get(MainActivity.readAdvertIndex).bitmap;
				canvas.drawBitmap(bitmap, 0, advertPos, null);
			}
		} else {
			// Each plain draw marks both neighbour pages stale, so the prefetch threads rebuild
			// them from the activity's new start position.
			isCurFinish = false;
			isToFinish = false;
			isFromFinish = false;
			curCanvas = new Canvas(curBit);
			this.drawBitMap(curCanvas, curPage, 0);
			toRun = true;
			fromRun = true;
			if (isThreadStart) {
				start();
				isThreadStart = false;
			}
			this.drawPage(canvas, curBit, 0, 0);
			// Progress is the start position as a whole percentage of the content length, so 250
			// of 1000 gives 25%; an empty book shows 0% rather than dividing by zero.
			int length = mContext.bookDecoder.getContentLength();
			mContext.mHeaderView
					.setProgress((length > 0 ? mContext.currScreenStartPos * 100 / length : 0) + "%");
			if (ReaderActivity.readAdvertList.size() > 0) {
				Bitmap bitmap = ReaderActivity.readAdvertList
						.get(MainActivity.readAdvertIndex).bitmap;
				canvas.drawBitmap(bitmap, 0, advertPos, null);
			}
			isCurFinish = true;
		}
		isDrawFinish = true;
	}

	public void toPageThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						// Does nothing during an animation and renders once per stale mark; the
						// next page begins where countNextStartPos says the current one ends.
						if (!inTransition && toRun && !isToFinish) {
							int res = mContext
									.countNextStartPos(mContext.currScreenStartPos);
							toCanvas = new Canvas(toBit);
							toPage = mContext.readFile("down", res);
							drawBitMap(toCanvas, toPage, 1);
							isToFinish = true;
							toRun = false;
						}
						Thread.sleep(20);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public void fromPageThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						if (!inTransition && fromRun && !isFromFinish) {
							isFromFinish = false;
							String cont = mContext.readFile("up",
									mContext.currScreenStartPos);
							// Reads the text before the current start and keeps its last offset
							// characters as the previous page.
							int offset = mContext.accountPrevPos(cont);
							fromCanvas = new Canvas(fromBit);
							// For example, 500 characters read with an offset of 120 keep
							// characters 380 to 499.
							fromPage = cont.substring(cont.length() - offset,
									cont.length());
							drawBitMap(fromCanvas, fromPage, -1);
							isFromFinish = true;
							fromRun = false;
						}
						Thread.sleep(20);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * back selects the previous page; the flags are set under ANIM_LOCK so the waiting animation
	 * thread sees them once notified.
	 */
	public void startTransition(boolean back) {
		synchronized (this.ANIM_LOCK) {
			this.transitionBack = back;
			this.inTransition = true;
			this.ANIM_LOCK.notifyAll();
		}
	}

	public void paintTransition(Canvas canvas, int width, int frame,
			int frames, boolean isBack) {
		// dx eases out along a sine: at width 320, frame 4 of 8 gives sin(π/4) ≈ 0.707 and dx 226,
		// and frame 8 gives the full 320. Going forward, the current page moves left by dx while
		// the next enters at width − dx; going back flips both signs, so the previous page comes
		// in from the left.
		double percent = (double) frame / frames;
		int dx = (int) (width * Math.sin(Math.PI * 0.5 * percent));

		int sign = 1;
		if (isBack) {
			sign = -1;
		}
		drawPage(canvas, curBit, -dx * sign, 0);
		if (isBack) {
			drawPage(canvas, fromBit, (width - dx) * sign, 0);
		} else {
			drawPage(canvas, toBit, (width - dx) * sign, 0);
		}
	}

	private void drawPage(Canvas canvas, Bitmap bmp, float x, float y) {
		canvas.drawBitmap(bmp, x, y, this.customPainter);
	}

	public void initBitmap(int width, int height) {
		// The bitmaps are static, so all instances share them, and each is created only when
		// missing.
		if (curBit == null) {
			curBit = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_4444);
		}
		if (toBit == null) {
			toBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		}
		if (fromBit == null) {
			fromBit = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_4444);
		}
	}

	public void initializePaint() {
		this.customPainter.setTextSize(custFontSize);
	}

	/**
	 * Shares the view's monitor with drawBitMap, so this setter cannot change the text size while
	 * a page is being laid out.
	 */
	public synchronized void setFontSize(int fontsize) {
		this.custFontSize = fontsize;
		this.customPainter.setTextSize(custFontSize);
	}

	protected synchronized void drawBitMap(Canvas canvas, String content, int flag) {
		// The UI thread and both prefetch threads draw with the one Paint, so one draws at a time.
		// Clears to transparent first so nothing from the previous page survives when the day
		// background is itself transparent.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		int res = 0;
		// Measured on every draw, so a font size change shows on the next page rendered; this
		// width serves as both the character step and the line height.
		wordwidth = customPainter.measureText(context.getText(R.string.info06)
				.toString());
		int lineWords = 0;
		int screenLines = 0;
		int beginTop = 0;
		String strAllWords = content;
		if (strAllWords == null) {
			return;
		}
		if (isNight) {
			custBackgroundColor = Color.parseColor("#101010");
			custFontColor = Color.parseColor("#666666");
			canvas.drawColor(custBackgroundColor);
		} else {
			custFontColor = Color.parseColor(colorArray[mContext.styleType]);
			custBackgroundColor = Color.TRANSPARENT;
			canvas.drawColor(custBackgroundColor);
		}
		customPainter.setColor(custFontColor);
		float charStepX = wordwidth + wordspace;
		float lineStepY = wordwidth + wordwidth * rowspace;
		for (int m = 0; m < strAllWords.length(); m++) {
			String oneWord = strAllWords.substring(m, m + 1);
			if (context.getText(R.string.umdenter).equals(oneWord)) {
				screenLines += 1;
				beginTop += 1;
				lineWords = 0;
			} else if ("\n".equals(oneWord)) {
				screenLines += 1;
				beginTop += 1;
				lineWords = 0;
			} else {
				if (!"\n".equals(oneWord) && !"\r".equals(oneWord)
						&& !context.getText(R.string.umdenter).equals(oneWord)) {
					float x = lineWords * charStepX + lineFirstWordBeginPos;
					float y = (beginTop + 1) * lineStepY - 6;
					canvas.drawText(oneWord, x, y, customPainter);
					lineWords += 1;
				}
				// 一行写满后换行
				if ((lineWords + 1) % (lineMaxWords + 1) == 0) {
					// Reached once lineWords equals lineMaxWords, so with 16 a line holds at most
					// 16 drawn characters; a \r is neither drawn nor counted in a line, but its
					// bytes still add to res.
					screenLines += 1;
					beginTop += 1;
					lineWords = 0;
				}
			}
			try {
				res += oneWord.getBytes(ENCODING).length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The check runs after the bytes are added, so the line break that fills the screen
			// counts toward curEndPos.
			if (screenLines == oneScreenLines) {
				break;
			}
		}

		if (0 == flag) {
			this.curEndPos = res;
		}
	}

	@Override
	public void run() {
		while (running) {
			synchronized (ANIM_LOCK) {
				while (!inTransition && running)
					try {
						ANIM_LOCK.wait();
					} catch (InterruptedException ex) {
					}
				if (!running)
					break;
				inTransition = true;

				int frames = m_frames;
				long delay = frameDelay;
				this.frame = 1;

				// Each wait releases ANIM_LOCK for delay ms; frame is a field so that onDraw reads
				// which step to paint.
				while (this.frame <= frames) {
					try {
						ANIM_LOCK.wait(delay);
					} catch (InterruptedException ex) {
					}

					isDrawFinish = false;
					postInvalidate();
					frame++;
				}
				frame = 1;
				// Once the slide ends, the prefetched page becomes current, and one more redraw
				// paints it flat, which also marks the neighbours stale.
				inTransition = false;

				if (transitionBack) {
					curPage = fromPage;
				} else {
					curPage = toPage;
				}
				postInvalidate();
				ANIM_LOCK.notifyAll();
			}
		}
	}

	public void update() {
		this.postInvalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The reader is gone, so its threads end: the prefetch and advert loops at their next turn,
		// the animation thread once woken here.
		synchronized (ANIM_LOCK) {
			running = false;
			ANIM_LOCK.notifyAll();
		}
	}

	public void advertThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						postInvalidate();
						// Wraps the index to 0 after the last advert, so with three adverts it
						// runs 0, 1, 2, 0; the redraw is posted before the change, so the new
						// advert appears on a later draw.
						if (MainActivity.readAdvertIndex == ReaderActivity.readAdvertList
								.size() - 1) {
							MainActivity.readAdvertIndex = 0;
						} else {
							MainActivity.readAdvertIndex = MainActivity.readAdvertIndex + 1;
						}
						Thread.sleep(60000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public int getAdvertPos() {
		return advertPos;
	}

	public void setAdvertPos(int advertPos) {
		this.advertPos = advertPos;
	}

	public boolean isNight() {
		return isNight;
	}

	public void setNight(boolean isNight) {
		this.isNight = isNight;
	}

	public ReaderActivity getMContext() {
		return mContext;
	}

	public void setMContext(ReaderActivity mContext) {
		this.mContext = mContext;
	}

	public int getLineMaxWords() {
		return lineMaxWords;
	}

	public void setLineMaxWords(int lineMaxWords) {
		this.lineMaxWords = lineMaxWords;
	}

	public float getLineFirstWordBeginPos() {
		return lineFirstWordBeginPos;
	}

	public void setLineFirstWordBeginPos(float lineFirstWordBeginPos) {
		this.lineFirstWordBeginPos = lineFirstWordBeginPos;
	}

	public int getOneScreenLines() {
		return oneScreenLines;
	}

	public void setOneScreenLines(int oneScreenLines) {
		this.oneScreenLines = oneScreenLines;
	}

	public int getW() {
		return W;
	}

	public void setW(int w) {
		W = w;
	}

	public int getH() {
		return H;
	}

	public void setH(int h) {
		H = h;
	}

	public int getAdvertH() {
		return advertH;
	}

	public void setAdvertH(int advertH) {
		this.advertH = advertH;
	}
}
