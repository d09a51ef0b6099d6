/*
 * Creates three colored, labeled buttons from string-array resources and hands them to a grid as
 * its items. The constructor reads background colors, text colors and labels by the same index to
 * style one button per entry. getView then returns the stored button for each position, and the
 * count follows the background color array.
 */
package com.sysavo.bubujingx.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sysavo.bubujingx.R;

//按钮网格布局处理
public class MyGridAdapter extends BaseAdapter {
	private Context myContext;
	private Activity myActivity;
	private Button bt01,bt02,bt03;
	private Button[] btArray;
	//按钮的背景颜色、文字颜色和文本
	public CharSequence[] bgColorArray;
	public CharSequence[] fontColorArray;
	public CharSequence[] txtArray;
	//定义构造方法，根据资源数组生成按钮
	public MyGridAdapter(Context context,Activity activity){
		this.myContext=context;
		this.myActivity=activity;
		bgColorArray=context.getResources().getTextArray(R.array.bgColorArray);
		fontColorArray=context.getResources().getTextArray(R.array.fontColorArray);
		txtArray=context.getResources().getTextArray(R.array.txtArray);
		bt01=new Button(context);
		bt02=new Button(context);
		bt03=new Button(context);
		Button[] array={bt01,bt02,bt03};
		// bgColorArray may hold at most three entries, and the other two arrays need at least as
		// many, because index i reaches into each of them and into the three-button array.
		for(int i = 0; i < bgColorArray.length; i ++) {
			// Color.parseColor needs strings such as #FF0000 and throws on anything it cannot
			// parse.
			array[i].setBackgroundColor(Color.parseColor(bgColorArray[i].toString()));//设置颜色
			array[i].setTextColor(Color.parseColor(fontColorArray[i].toString()));//设置文字颜色
			array[i].setText(txtArray[i]);//显示文本信息
			array[i].setTextSize(20f);//设置文字大小
			array[i].setFocusable(false);
			array[i].setClickable(false);
		}
		this.btArray=array;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		return btArray[position];
	}

	public int getCount() {
		return bgColorArray.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

}
