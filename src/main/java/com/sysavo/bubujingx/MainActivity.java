/*
 * Builds the bookshelf start screen: onCreate gathers device parameters, parses config.xml from
 * the assets into the static book list and the two advert lists, loads the advert images and fills
 * three grids of covers. Tapping a cover either decodes a UMD book from the assets on a worker
 * thread and opens BookActivity, opens WebActivity with a URL, or shows a toast. The decoded book,
 * its number, the screen density and the lists sit in public static fields that other classes can
 * read. A thread started in onResume posts a message every three seconds to rotate the main advert
 * index, and onPause or a tap stops it.
 */
package com.sysavo.bubujingx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sysavo.bubujingx.adapter.BookGridAdapter;
import com.sysavo.bubujingx.util.CTools;
import com.sysavo.bubujingx.util.UMD;
import com.sysavo.bubujingx.util.UMDDecoder;
import com.sysavo.bubujingx.widget.ReaderView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainActivity extends BaseActivity  implements ViewSwitcher.ViewFactory,Runnable {
	

	/**
	 * The three grids show book items 0 to 2, 3 to 5 and 6 onward.
	 */
	private GridView mGridView01,mGridView02,mGridView03;
	private WindowManager windowManager;
	private Display display;
	public GestureDetector gestureDetector;
	/**
	 * Filled by loadXML from the param section of config.xml; each stays null if its type is
	 * absent.
	 */
	public static  String ptid,bbid,distr;
	private  UMDDecoder umdDec;
	/**
	 * Every item element of the book section, in document order; taps look items up by
	 * row*3+position.
	 */
	public static   ArrayList<BookItem> mItems;
	/**
	 * Number of the book last opened by readBook, which is also the number in its asset file name.
	 */
	public static   int bookIndex;
	public static   float screenDensity;
	/**
	 * Set on the worker thread in readBook before BookActivity is started.
	 */
	public static   UMD umd;
	
	/*
	 * ***********常绕更多与广告***************************************
	 */
	public static List<AdvertItem> mainAdvertList;//主页广告队列
	
	
	/*
	 * ***********阅读内广告***************************************
	 */
	public static int readAdvertIndex = 0 ;//当前阅读广告
	
	/*
	 * ************************************************
	 */
	
	
	public static InputStream assetsInputStream;
	
	
	//设置图标
	public static int[] cover={R.drawable.cover01,
									R.drawable.cover02,
									R.drawable.cover03,
									R.drawable.cover04,
									R.drawable.cover05,
									R.drawable.cover06,
									R.drawable.cover07,
									R.drawable.cover08,
									R.drawable.cover09};
	/**
	 * Small covers shown in the grids; onCreate takes cover_s[i] for book item i, so i must stay
	 * below nine.
	 */
	public static int[] cover_s={R.drawable.cover01_s,
			R.drawable.cover02_s, 
			R.drawable.cover03_s, 
			R.drawable.cover04_s, 
			R.drawable.cover05_s, 
			R.drawable.cover06_s, 
			R.drawable.cover07_s, 
			R.drawable.cover08_s, 
			R.drawable.cover09_s};
	
	/**
	 * type is matched against umd, more, ext and nothing; index is the item's position among all
	 * child nodes of the book element; localIndex is set only for umd items and otherwise keeps 0.
	 */
	public class BookItem {
		public String cover,type,value;
		public int index,localIndex;
	}
	
	/**
	 * imgname names a PNG under advert/ in the assets; main adverts get drawable, reader adverts
	 * get bitmap.
	 */
	public class AdvertItem{
	
		public String imgname,url;
		public Drawable drawable = null ;
		public Bitmap bitmap = null;
	}
	
	/**
	 * Query string built once by getUrlParam and appended to every more, ext and advert URL.
	 */
	private String urlParam;
	List<Integer> list1,list2,list3;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//初始化
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getMetrics(metric);
		screenDensity = metric.density;		
		// Must run before loadXML, which appends this string to URLs.
		urlParam = getUrlParam();
		
		// The static lists are recreated here, before loadXML fills them, so a new instance does
		// not add to an old instance's entries.
		mainAdvertList  = new ArrayList<MainActivity.AdvertItem>();
		ReaderActivity.readAdvertList  = new ArrayList<MainActivity.AdvertItem>();
		list1 = new ArrayList<Integer>();
		list2 = new ArrayList<Integer>();
		list3 = new ArrayList<Integer>();
		mItems = new ArrayList<MainActivity.BookItem>();
		
		//加载xml
		loadXML();	
		
		//加载广告图片
		initAdvert();
		umdDec =new UMDDecoder(); 
		mGridView01 = (GridView) findViewById(R.id.gridView01);
		mGridView02 = (GridView) findViewById(R.id.gridView02);
		mGridView03 = (GridView) findViewById(R.id.gridView03);
		
		// For example item 4 goes to list2 with cover_s[4]; an item of type nothing adds no cell,
		// so later covers in that row move one cell left.
		if(mItems!=null&&mItems.size()>0){
			for(int i=0;i<mItems.size();i++){
				if(i<3){
					if(!mItems.get(i).type.equals("nothing"))
						list1.add(cover_s[i]);	
				}else if(i<6){
					if(!mItems.get(i).type.equals("nothing"))
						list2.add(cover_s[i]);	
				}else{
					if(!mItems.get(i).type.equals("nothing"))
						list3.add(cover_s[i]);	
				}				
			}
		}
		
		mGridView01.setOnItemClickListener(itemListen(0));
		mGridView02.setOnItemClickListener(itemListen(1));
		mGridView03.setOnItemClickListener(itemListen(2));
		
		BookGridAdapter mAdapter01 = new BookGridAdapter(this, list1);
		BookGridAdapter mAdapter02 = new BookGridAdapter(this, list2);
		BookGridAdapter mAdapter03 = new BookGridAdapter(this, list3);
		mGridView01.setAdapter(mAdapter01);
		mGridView02.setAdapter(mAdapter02);
		mGridView03.setAdapter(mAdapter03);
		
	}

	private AdapterView.OnItemClickListener itemListen(final int row){
		return new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stops the advert rotation thread after its current sleep.
				running = false;
				
				// Row 1, position 2 gives item 5.
				final int index = (row*3+position);			
				
				if( mItems.get(index).type.equals("umd")){
					
					final ProgressDialog myDialog = ProgressDialog.show(MainActivity.this,
							"", MainActivity.this.getText(R.string.info03), true);	
					myDialog.setProgressStyle(-2);
					myDialog.show();
					// Decoding runs off the UI thread; the finally block closes the dialog whether
					// readBook succeeds or fails.
					new Thread() {
						@Override
						public void run() {
							try {
								readBook(mItems.get(index).localIndex);								
							} catch (Exception e) {
								
							} finally {
								myDialog.dismiss();
							}
						}
					}.start();
					
				}else  if(mItems.get(index).type.equals("more")){
					Bundle bundle = new Bundle(); 
					bundle.putString("url",mItems.get(index).value); 
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(MainActivity.this, WebActivity.class);
					startActivity(intent);				
				}else if(mItems.get(index).type.equals("ext")){
					Toast.makeText(MainActivity.this, index +"_ext", Toast.LENGTH_LONG).show();				
				}
				
			}
		};
	}
	
	/**
	 * Main adverts are loaded as Drawables and reader adverts as Bitmaps; the first IOException
	 * ends the loading, leaving later items without an image.
	 */
	private void initAdvert(){
		try {
			if(mainAdvertList.size() > 0 ){
				for(int i = 0 ; i < mainAdvertList.size() ; i++){
					AdvertItem item = mainAdvertList.get(i);
					InputStream in = getResources().getAssets().open("advert/" + item.imgname + ".png");
					item.drawable = Drawable.createFromStream(in, "src");
					in.close();
				}
			}	
			
			if(ReaderActivity.readAdvertList.size() > 0 ){
				for(int i = 0 ; i < ReaderActivity.readAdvertList.size() ; i++){
					AdvertItem item = ReaderActivity.readAdvertList.get(i);
					InputStream in = getResources()
					.getAssets().open("advert/" + item.imgname + ".png");
					Bitmap bm =  CTools.readBitMap(this, in);
					in.close();
					// Stretched to the display width, with the height scaled by density: a 100
					// pixel image at density 1.5 becomes 150 high.
					item.bitmap = CTools.resizeBmp(bm, display.getWidth() , bm.getHeight() * screenDensity);
				}
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * index is a localIndex, so the first umd item in config.xml opens umd/0.umd, the second
	 * umd/1.umd.
	 */
	private void readBook(int index){
	
		try{
			assetsInputStream = getResources().getAssets()
			.open("umd/"+(index)+".umd");
			// The decoded book is published through the static umd field before BookActivity
			// starts.
			umd = umdDec.decode(assetsInputStream);
			assetsInputStream.close();
			assetsInputStream = null;
			bookIndex = index ;
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, BookActivity.class);
			startActivity(intent);
		} catch(Exception e){
			// readBook runs on a worker thread, so the toast is shown from the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, MainActivity.this.getText(R.string.info02)+"", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		running = false;
		
		// Each shared ReaderView bitmap is recycled only if present and not yet recycled, then
		// cleared so no later check touches a recycled one.
		if(ReaderView.curBit != null && !ReaderView.curBit.isRecycled()){
			ReaderView.curBit.recycle();
			ReaderView.curBit = null;
		}
		if(ReaderView.toBit != null && !ReaderView.toBit.isRecycled()){
			ReaderView.toBit.recycle();
			ReaderView.toBit = null;
		}
		if(ReaderView.fromBit != null && !ReaderView.fromBit.isRecycled()){
			ReaderView.fromBit.recycle();
			ReaderView.fromBit = null;
		}
		if(ReaderView.bmp != null && !ReaderView.bmp.isRecycled()){
			ReaderView.bmp.recycle();
			ReaderView.bmp = null;
		}
		System.gc();
		
	}
	
	/**
	 * Returns true only when both sections were read without an IO or parser error; the items
	 * added before an error stay in the lists.
	 */
	private boolean loadXML(){
		boolean result = false;
		try { 
		     DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
		     DocumentBuilder db;         
		     db = dbf.newDocumentBuilder(); 
		     InputStream is   =  getResources().getAssets().open("config.xml");  
		
		     Document dt = db.parse(is); 
		     Element root = dt.getDocumentElement();   		    
		     
		     // Only the first book element is read.
		     NodeList nodeBookbase = root.getElementsByTagName("book");
		     Node node01 = nodeBookbase.item(0);
		     NodeList nodeList = node01.getChildNodes();		     
		     int localIndex = -1;
		     for (int i = 0; i < nodeList.getLength(); i++) { 
		    	 Node node = nodeList.item(i);
		    	 if (node.getNodeName().equals("item")){
		    		 BookItem item= new BookItem();
	    			 NamedNodeMap attrMap = node.getAttributes();
	    			 item.type = attrMap.getNamedItem("type").getNodeValue();
	    			 item.value = attrMap.getNamedItem("value").getNodeValue();
	    			 // i counts every child node, text nodes included, so it need not match the
	    			 // item's position among items.
	    			 item.index = i;
	    			 if("umd".equalsIgnoreCase(item.type)){
	    				 // Numbers umd items from 0: types umd, more, umd get localIndex 0, 0 and
	    				 // 1.
	    				 localIndex ++ ;
	    				 item.localIndex = localIndex ;
	    			 }
	    			 
	    			 if(("more".equalsIgnoreCase(item.type) || "ext".equalsIgnoreCase(item.type)) 
		    					&& item.value != null && !"".equals(item.value.trim())){
		    				// A URL that already has a question mark gets "&" plus the parameters,
		    				// otherwise "?" plus them.
		    				if(item.value.indexOf("?") > -1){
		    					item.value = item.value + "&" +urlParam;
		    				}else{
		    					item.value = item.value + "?" +urlParam;
		    				}
		    				
		    			}
	    			 mItems.add(item);
	    		 }
	    	 
		    	} 
		     
		     // Only the first param element is read; each item's type is compared on its own and
		     // unknown types are ignored.
		     NodeList nodeParam = root.getElementsByTagName("param"); 
		     Node nodeP = nodeParam.item(0);
		     NodeList nodeList02 = nodeP.getChildNodes();	
		     
		     for (int i = 0; i < nodeList02.getLength(); i++) { 
		    	 Node node = nodeList02.item(i);
		    	 if(node.getNodeName().equals("item")){
		    		 NamedNodeMap attrMap = node.getAttributes();
		    		 String value = attrMap.getNamedItem("value").getNodeValue();
		    		 
		    		 if(attrMap.getNamedItem("type").getNodeValue().equals("ptid")){
		    			 ptid= value;
		    		 }
		    		
		    		 if(attrMap.getNamedItem("type").getNodeValue().equals("bbid")){
		    			 bbid= value;
		    		 }
		    		 
		    		 if(attrMap.getNamedItem("type").getNodeValue().equals("mainAdvert")){
		    			 AdvertItem advert = new AdvertItem();
		    			 advert.imgname = attrMap.getNamedItem("name").getNodeValue();    		 		 
		    			 advert.url = value ;
		    			 
		    			 if(advert.url != null && !"".equals(advert.url.trim())){
		    				if(advert.url.indexOf("?") > -1){
		    					advert.url = advert.url + "&" +urlParam;
		    				}else{
		    					advert.url = advert.url + "?" +urlParam;
		    				}
		    				
		    			}
		    			 mainAdvertList.add(advert);	
		    		 }	
		    		
		    		 if(attrMap.getNamedItem("type").getNodeValue().equals("readAdvert")){
		    			 AdvertItem advert = new AdvertItem();
		    			 advert.imgname = attrMap.getNamedItem("name").getNodeValue();    		 		 
		    			 advert.url = value ;
		    			 
		    			 if(advert.url != null && !"".equals(advert.url.trim())){
		    				if(advert.url.indexOf("?") > -1){
		    					advert.url = advert.url + "&" +urlParam;
		    				}else{
		    					advert.url = advert.url + "?" +urlParam;
		    				}
		    				
		    			}
		    			 ReaderActivity.readAdvertList.add(advert);	
		    		 }
		    		 
		    		 if(attrMap.getNamedItem("type").getNodeValue().equals("distr")){
		    			 distr = value;
		    		 }
		    		 
		    	 }
		     
		     }
		     is.close(); 
		     result = true;
		 } catch (IOException e) { 
		 } catch (ParserConfigurationException e) {
		 } catch (SAXException e) {
		 }
		
		return  result ;
	}
	
	/**
	 * Builds "imei=...&sjid=...&imsi=..." from the telephony service and the device model.
	 */
	private String  getUrlParam(){
		//获取IMEI 手机唯一表识
		String imei;
		String sjid;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		// A missing, empty or all-zero device ID is replaced with a fixed fifteen-digit value.
		if(imei == null || "".equals(imei) || "000000000000000".equals(imei)){
			imei = "111111111111111";
		}
		
		//获取手机型号
		sjid = "";
		try {
			// The model is read by reflection; on any failure sjid stays empty, and spaces become
			// underscores, so "AB 12" becomes "AB_12".
			Field modelField = Build.class.getField("MODEL");
			
			sjid =(String) modelField.get(new Build());
			if(sjid != null){
				sjid = sjid.replaceAll(" ", "_");
			}
		} catch (Exception e) {}
		//获取设备运营商
		String imsi = tm.getSubscriberId();
		
		// A null subscriber ID is joined as the text "null".
		String urlPara="imei="+imei+"&sjid="+sjid+"&imsi="+imsi;
		
		return urlPara;
	}
	
	/**
	 * Cleared by onPause, onDestroy and taps to end the rotation loop in run.
	 */
	protected volatile boolean running = true;  //线程状态
	private volatile Thread loopThread;
	/**
	 * Position in mainAdvertList, advanced by the handler.
	 */
	private int mainAdvertIndex = 0;   //广告轮换
	/**
	 * Supplies an ImageView each time a ViewSwitcher asks for a new view.
	 */
	public View makeView() {
		 
		return new ImageView(this);
	}
	
	/**
	 * Runs on the thread that created the activity and advances the advert index for each message
	 * of type 1.
	 */
	private Handler handler = new Handler(){
		   public void handleMessage(android.os.Message msg) {
		    if(!Thread.currentThread().isInterrupted()){
		     switch(msg.what){
		     case 1:
		    	// With three adverts the index goes 0, 1, 2, 0.
		    	if(mainAdvertIndex == (mainAdvertList.size() - 1)){
		    		mainAdvertIndex  = 0;
		    	}else{
		    		mainAdvertIndex ++;
		    	}
		    
		    	break; 
		   
		     default :
		     break;
		     }
		   }
		  };
	};
	
	protected void onResume() {
		super.onResume();
		// Each onResume starts a new thread. onPause clears running so the old thread stops once
		// its current sleep ends; one that sees running true again there stops too, as it is no
		// longer loopThread.
		running = true;
		// 启动线程
		loopThread = new Thread(MainActivity.this);
		loopThread.start();
	}

	@Override
	protected void onPause(){
		super.onPause(); 
		running = false; 
	}
	
	/**
	 * Loops while running is set and this thread is still loopThread, posting one message after
	 * each three-second sleep.
	 */
	public void run() {
			while(running && Thread.currentThread() == loopThread){
				
				try {
					Thread.sleep(3000);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		   }
		
	}


}
