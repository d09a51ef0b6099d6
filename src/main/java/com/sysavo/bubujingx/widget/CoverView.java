/*
 * Draws book cover thumbnails in a three-by-three grid from items read once from the assets file
 * config.xml. Construction reads every item element into mItems. Each draw then walks mItems and
 * skips items whose type is "nothing". For the rest it decodes cover/s0.png, cover/s1.png and so
 * on in turn, and places each one at the grid slot chosen by the item's position in the XML.
 */
package com.sysavo.bubujingx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CoverView extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int coverW = 64;
	public int coverH = 84;
	/**
	 * Top-left corners of the nine cover slots, three columns by three rows; item.index picks the
	 * row of this table.
	 */
	public int[][] point = { { 36, 56 }, { 129, 56 }, { 221, 56 }, { 36, 187 },
			{ 129, 187 }, { 221, 187 }, { 36, 317 }, { 129, 317 }, { 221, 317 } };
	private Context mContext;

	public CoverView(Context context) {
		super(context);
		this.mContext = context;
		initialize();
	}

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initialize();
	}

	private void initialize() {
		this.mItems = new ArrayList<BookItem>();
		loadXML();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Counts covers drawn so far and names the asset file, so it differs from item.index: with
		// items nothing, umd, txt the umd item draws s0.png in slot 1 and the txt item s1.png in
		// slot 2. A failed load leaves it unchanged.
		int index = 0;
		for (int i = 0; i < mItems.size(); i++) {
			BookItem item = mItems.get(i);
			if (item.type.equals("nothing"))
				continue;
			try {
				InputStream in = mContext.getResources().getAssets()
						.open("cover/s" + index + ".png");
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				canvas.drawBitmap(bitmap, point[item.index][0],
						point[item.index][1], mPaint);
				index++;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<BookItem> mItems;

	private boolean loadXML() {
		InputStream myInputStream = null;
		boolean retValue = false;
		try {
			DocumentBuilderFactory domfac = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder domBuilder = domfac.newDocumentBuilder();
			myInputStream = mContext.getResources().getAssets()
					.open("config.xml");
			Document doc = domBuilder.parse(myInputStream);// 解析输入流
			Element root = doc.getDocumentElement();// 得到根节点的实例
			NodeList childNodes = root.getElementsByTagName("item");
			int localIndex = 0;
			for (int i = 0; i < childNodes.getLength(); i++) {
				BookItem b = new BookItem();
				Node childNode = childNodes.item(i);
				NamedNodeMap att = childNode.getAttributes();
				// An item missing the type or value attribute throws a NullPointerException, which
				// none of the catch blocks handle.
				b.type = att.getNamedItem("type").getNodeValue();
				b.url = att.getNamedItem("value").getNodeValue();
				b.index = i;
				// localIndex numbers only umd items, ignoring case; other items keep the default
				// 0, so types umd, txt, UMD get 0, 0, 1.
				if ("umd".equalsIgnoreCase(b.type)) {
					b.localIndex = localIndex;
					localIndex++;
				}
				mItems.add(b);
			}
			myInputStream.close();
			retValue = true;
		} catch (IOException ex) {
			retValue = false;
		} catch (SAXException e) {
			retValue = false;
		} catch (ParserConfigurationException pce) {
			retValue = false;
		}
		return retValue;
	}

	public class BookItem {
		public String type;
		public String url;
		public String cover;
		public int index;// 在所有条目中的索引值
		public int localIndex;// 在umd条目中的索引值
	}
}
