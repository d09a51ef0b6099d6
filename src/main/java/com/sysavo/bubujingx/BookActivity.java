/*
 * Shows a book's cover, title, author, saved progress and chapter list, and opens ReaderActivity
 * at a byte position. onCreate resets the shared BookDecoder.blockList and fills it on a
 * background thread through readCont, which unpacks only the first block to fix BLOCK_SIZE. Both
 * launch paths wait for isLoadFinish before calling startAct. onResume reads the last position and
 * progress from AccessDao, keyed by the book index plus ".umd", so the continue button resumes
 * there while a chapter row starts at that chapter's offset.
 */
package com.sysavo.bubujingx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sysavo.bubujingx.dao.AccessDao;
import com.sysavo.bubujingx.util.FileTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookActivity extends BaseActivity {
	
	/**
	 * Unpacked length of block 0, used by BookDecoder's position arithmetic; -1 until readCont
	 * sets it.
	 */
	public static int BLOCK_SIZE = -1;
	
	private volatile boolean isLoadFinish;
	
	private ImageView iconView;
	
	private LinearLayout bt01;
	
	private TextView txt001;
	private TextView txt002;
	private TextView txt003;
	private TextView txt004;
	
	private ListView listview;
	
	/**
	 * Position the continue button resumes at; stays 0 when no read log exists for this book.
	 */
	private int startPos;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaced on every creation, so blocks left from an earlier opening are dropped before
		// readCont refills the list.
		BookDecoder.blockList = new ArrayList<BookDecoder.Block>();
		
		isLoadFinish = false;
		
		// Loading runs off the UI thread; the click handlers wait until isLoadFinish is set, so
		// the list must be complete before any reader starts.
		new Thread(){
			public void run() {
				try{
					BookActivity.this.readCont();
				}catch(Exception e){ }
			}
		}.start();
		
		setContentView(R.layout.book);
		
		iconView = (ImageView)findViewById(R.id.icon);
		iconView.setImageDrawable(this.getResources().getDrawable(MainActivity.cover[MainActivity.bookIndex]));
		
		bt01 = (LinearLayout)findViewById(R.id.bt01);
		txt001 = (TextView)findViewById(R.id.txt001);
		txt002 = (TextView)findViewById(R.id.txt002);
		txt003 = (TextView)findViewById(R.id.txt003);
		txt004 = (TextView)findViewById(R.id.txt004);
		
		txt001.setText(MainActivity.umd.getTitle());
		txt002.setText(MainActivity.umd.getAuthor());
		
		listview = (ListView) findViewById(R.id.listview);
		ArrayList<HashMap<String, String>> list =  new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		// One adapter row per chapter title, keyed "title" to match the SimpleAdapter's
		// from-array.
		for(int i=0;i<MainActivity.umd.getChapterTitles().size();i++){
			map = new HashMap<String, String>();
			map.put("title", MainActivity.umd.getChapterTitles().get(i));
			list.add(map);
		}
		SimpleAdapter listAdapter =  new SimpleAdapter(this , list, R.layout.dir_item, new String[]{"title"}, new int[]{R.id.name});
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(itemClickListener());
		
		bt01.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Disabled so repeated taps do not launch the reader twice; onResume enables it
				// again.
				bt01.setEnabled(false);
				// Waits on the UI thread until readCont finishes; isLoadFinish is volatile, so
				// its write is seen.
				while(!isLoadFinish){
					try{ Thread.sleep(10); }catch(InterruptedException e){ }
				}
				startAct(startPos);
			}
		});
		
		bt01.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bt01.setBackgroundResource(R.drawable.button01);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					bt01.setBackgroundResource(R.drawable.button01_press);
				}
				// Returning false leaves the event unconsumed, so the click listener still runs.
				return false;
			}
		});
		
	}
	
	private AdapterView.OnItemClickListener itemClickListener(){
		return new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				while(!isLoadFinish){
					try{ Thread.sleep(10); }catch(InterruptedException e){ }
				}
				// Chapter offsets are doubled to match the block positions, which also run to
				// twice getContentLength().
				startAct(MainActivity.umd.getOffsets()[position]*2);
			}
		};
	}
	
	protected void onResume() {
		super.onResume();
		bt01.setEnabled(true);
		AccessDao db = new AccessDao(this);
		// Only the first entry of the returned log is used.
		List<Message> listMes = db.getReadLogByPath(MainActivity.bookIndex+".umd");
		if(listMes != null && listMes.size()>0){
			Message msg = listMes.get(0);
			startPos = msg.getData().getInt("readstartpos");
			txt003.setText(msg.getData().getString("progress"));
			// The extra info text appears only once recorded progress is something other than 0%.
			if(!"0%".equals(msg.getData().getString("progress"))){
				txt004.setText(R.string.info05);
			}
			bt01.setBackgroundResource(R.drawable.button01);
		}else{
			txt003.setText("0%");
		}
	}
	
	private void startAct(int pos){
		Bundle bundle = new Bundle();
		bundle.putInt("pos",pos);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, ReaderActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 初始化电子书绝对量数据
	 */
	private void readCont(){
		// Creates one Block per packed entry with its byte range: with BLOCK_SIZE 32768 and three
		// entries for content length 40000, the ranges are 0–32768, 32768–65536 and 65536–80000,
		// the last ending at twice the content length.
		try{
			List<byte[]> dataList = MainActivity.umd.dataList;
			byte[] buf = null;
			// Only block 0 is unpacked here, to learn BLOCK_SIZE; the other blocks get positions
			// only and are unpacked later by BookDecoder.loadData.
			for(int i=0;i<dataList.size();i++){
				buf = null;
				if(i==0){
					// 第一段数据进行解压
					buf = FileTools.unzip(dataList.get(i));
					BLOCK_SIZE = buf.length;
				}
				BookDecoder.Block block = new BookDecoder.Block();
				// Block 0 is handled first, so BLOCK_SIZE is set before any later block's start is
				// computed.
				block.setStartPos(BLOCK_SIZE*i);
				if(i==dataList.size()-1){
					block.setEndPos(MainActivity.umd.getContentLength()*2);
				}else{
					block.setEndPos((i+1)*BLOCK_SIZE);
				}
				block.setIndex(i);
				if(buf != null){
					block.setBlock(buf);
					block.setLoaded(true);
				}
				BookDecoder.blockList.add(block);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Set in finally so the waiting click handlers are released even when unpacking fails.
			isLoadFinish = true;
		}
		System.gc();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
