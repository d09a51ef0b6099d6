/*
 * Builds one fixed-size ImageView per drawable resource ID in the constructor and serves them to a
 * grid, so each position maps to the view built for that resource.
 */
package com.sysavo.bubujingx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sysavo.bubujingx.MainActivity;

import java.util.ArrayList;
import java.util.List;

//图书网格布局处理
public class BookGridAdapter extends BaseAdapter {
	private List<ImageView> imgList=new ArrayList<ImageView>();
	//定义构造方法获得图片数据
	public BookGridAdapter(Context  context,List<Integer> res){
		if(res.size()>0){
			for(int i = 0; i < res.size(); i ++) {
				ImageView img = new ImageView(context);
				//设置图片大小
				AbsListView.LayoutParams lp=new AbsListView.LayoutParams((int)(80*MainActivity.screenDensity), (int)(105*MainActivity.screenDensity));
				img.setLayoutParams(lp);
				img.setFocusable(false);
				img.setClickable(false);
				img.setBackgroundResource(res.get(i));//设置图片背景
				imgList.add(img);
			}
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and the prebuilt view is returned, so position must be below the
		// number of resource IDs passed in.
		View bt=imgList.get(position);
		return bt;
	}

	public int getCount() {
		return imgList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

}
