/*
 * Draws a one-line status bar above the reader, with the clock at the left, a progress string at
 * the right and a title in the middle, each centred on a fixed x position. The two-argument
 * constructor starts a thread that calls postInvalidate every 400 ms until detach. Each draw
 * recomputes the time and picks night or day colours. Progress and title come in through setters.
 * setMContext must be called before the first day-mode draw, because the font colour is looked up
 * through the activity's styleType.
 */
package com.sysavo.bubujingx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sysavo.bubujingx.ReaderActivity;
import com.sysavo.bubujingx.util.CTime;
import com.sysavo.bubujingx.util.CTools;
import com.sysavo.bubujingx.util.IData;

public class HeaderView extends View implements Runnable, IData {
	private Paint customPainter = new Paint();
	private int custFontColor = Color.BLACK;
	private int custBackgroundColor = Color.parseColor("#f4f4f4");
	private int W = 320;
	public int headerH = 28;
	private String time;
	private String progress;
	private String title;
	private ReaderActivity mContext;
	protected boolean isNight;
	private volatile boolean running = true;

	/**
	 * Unlike the constructor below, this one starts no redraw thread and sets no anti-alias flags.
	 */
	public HeaderView(Context context) {
		super(context);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.customPainter.setAntiAlias(true);
		this.customPainter.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The redraw thread starts in the constructor and runs until the view leaves its window; it
		// repaints every 400 ms so the clock stays current.
		new Thread(this).start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String tm = CTime.getTime(14);
		// Keeps characters 8–9 and 10–11 of the 14-character string and joins them with a colon.
		time = tm.substring(8, 10) + ":" + tm.substring(10, 12);
		if (isNight) {
			custBackgroundColor = Color.parseColor("#101010");
			custFontColor = Color.parseColor("#666666");
		} else {
			custBackgroundColor = Color.TRANSPARENT;
			custFontColor = Color.parseColor(colorArray[mContext.styleType]);
		}
		canvas.drawColor(custBackgroundColor);
		customPainter.setColor(custFontColor);

		customPainter.setTextSize(18);
		// With the default W of 320, the time centres at x 33 and the progress at x 287, both on
		// baseline 17, and the title centres at 160.
		CTools.drawMyString(customPainter, canvas, time, 33, 17, ANCHOR_HCENTER);
		CTools.drawMyString(customPainter, canvas, progress, W - 33, 17, ANCHOR_HCENTER);

		customPainter.setTextSize(22);
		CTools.drawMyString(customPainter, canvas, title, W / 2, 14, ANCHOR_HCENTER);
	}

	@Override
	public void run() {
		// An interrupt is logged and the loop goes on; only running turning false in
		// onDetachedFromWindow ends it.
		while (running) {
			try {
				postInvalidate();
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void update() {
		this.postInvalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		running = false;
	}

	public int getCustFontColor() {
		return custFontColor;
	}

	public void setCustFontColor(int custFontColor) {
		this.custFontColor = custFontColor;
	}

	public int getW() {
		return W;
	}

	public void setW(int w) {
		W = w;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ReaderActivity getMContext() {
		return mContext;
	}

	public void setMContext(ReaderActivity mContext) {
		this.mContext = mContext;
	}

	public boolean isNight() {
		return isNight;
	}

	public void setNight(boolean isNight) {
		this.isNight = isNight;
	}

	public int getCustBackgroundColor() {
		return custBackgroundColor;
	}

	public void setCustBackgroundColor(int custBackgroundColor) {
		this.custBackgroundColor = custBackgroundColor;
	}
}
