/*
 * Feeds a list view with process rows. addData appends a title, pid, icon and intro to four
 * parallel maps under the next index, getCount reports how many rows were added, and getView
 * builds one row for a position and fills it through updateHolder. The maps stay aligned because
 * addData writes to all four together, each keyed by that map's own size.
 */
package com.almevex.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class BloccoProcessManagerAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	private static final String	TAG			= "BLOCCO_PROCESS_MANAGER_ADAPTER";
	private static final boolean	DEBUG		= true;
	private Context						mContext;						//定义上下文
	private HashMap<Integer, String>	mHashTitle; 				//程序名
	private HashMap<Integer, String>	mHashPid;					//进程的ID
	private HashMap<Integer, Drawable>	mHashImage;					//存放程序图标
	private HashMap<Integer, String>	mHashIntro; 				//存放程序说明
	int									status		= 0;			//记录按钮的状态
	private ViewHolder holder;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public BloccoProcessManagerAdapter(Context context) {
		mContext = context;
		mHashTitle = new HashMap<Integer, String>();
		mHashPid = new HashMap<Integer, String>();
		mHashImage = new HashMap<Integer, Drawable>();
		mHashIntro = new HashMap<Integer, String>();
	}

	/**
	 * 添加数据
	 * 
	 * @param title
	 * @param pid
	 * @param image
	 * @param intro
	 */
	public void addData(String title, String pid, Drawable image, String intro) {
		// Each map's current size is the next index, so entries are numbered 0, 1, 2 in insertion
		// order. For example, the third call stores under key 2 in all four maps.
		mHashTitle.put(new Integer(mHashTitle.size()), title);
		mHashPid.put(new Integer(mHashPid.size()), pid);
		mHashImage.put(new Integer(mHashImage.size()), image);
		mHashIntro.put(new Integer(mHashIntro.size()), intro);
	}

	@Override
	public int getCount() {
		// The title map's size stands for the row count, since every map grows by one on each
		// addData.
		return mHashTitle.size();
	}

	@Override
	public Object getItem(int position) {
		// The item returned is the position itself, boxed, not any stored data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 更新Holder的数据
	 * 
	 * @param position
	 * @param holder
	 */
	public void updateHolder(int position, ViewHolder holder) {
		Log.i(TAG, "setData ( " + position + ")");
		// Lookups autobox position to Integer, matching the keys addData wrote. A position with no
		// entry gives null text and a null drawable.
		holder.title.setText(mHashTitle.get(position));
		holder.image.setImageDrawable(mHashImage.get(position));
		holder.intro.setText(mHashIntro.get(position));

	}
	@Override
	public void notifyDataSetChanged() {
		Log.i(TAG, "notifyDataSetChanged");

	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.i(TAG, "onCheckedChanged");
	}

	/**
	 * 通过包名获取程序名（目前固定返回"a"）
	 * 
	 * @param pkgName
	 * @return 
	 */
	public String getActivity(String pkgName) {
		return "a";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i(TAG, "getView:position="+position);
		Log.i(TAG, "getView:convertView="+convertView);
		Log.i(TAG, "getView:ViewGroup="+parent);
		//设置图标
		ImageView mImageView = new ImageView(mContext);
		// The icon size is fixed at 65 by 65 pixels.
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(65, 65));

		//设置文本的layout
		LinearLayout mTextLayout = new LinearLayout(mContext);
		mTextLayout.setOrientation(LinearLayout.VERTICAL);

		//设置程序名
		TextView mTitleTextView = new TextView(mContext);
		// A pid of "-1" marks a header-style row: its title is size 20 and white, and its row gets
		// a black background below. Other rows get a size 16 black title. This lookup throws if no
		// pid is stored for the position.
		if (mHashPid.get(position).equals("-1")) {
			mTitleTextView.setTextSize(20);
			mTitleTextView.setTextColor(Color.WHITE);
		} else {
			mTitleTextView.setTextSize(16);
			mTitleTextView.setTextColor(Color.BLACK);
		}

		//设置简介
		TextView mIntroTextView = new TextView(mContext);
		mIntroTextView.setTextColor(Color.BLACK);
		mIntroTextView.setTextSize(12);

		mTextLayout.addView(mTitleTextView);
		mTextLayout.addView(mIntroTextView);

		//设置主Layout
		LinearLayout mLayout = new LinearLayout(mContext);
		if (mHashPid.get(position).equals("-1")) {
			mLayout.setBackgroundColor(Color.BLACK);
		}
		mLayout.addView(mImageView);
		mLayout.addView(mTextLayout);
		
		// The incoming convertView is replaced, so a new row is built on every call and the holder
		// is attached to it as its tag.
		convertView = mLayout;
		
		Log.i(TAG, "getView:convertView="+convertView);

		// The holder field is overwritten on each call, so it only refers to the row built most
		// recently.
		holder = new ViewHolder();
		holder.title = mTitleTextView;
		holder.image = mImageView;
		holder.intro = mIntroTextView;
		convertView.setTag(holder);
		
		// Data is filled only after the views are created and placed in the holder, because
		// updateHolder writes through the holder's fields.
		updateHolder(position, holder);		//更新ViewHolder

		return convertView;
	}
	
	/**
	 * ViewHolder类
	 * 
	 */
	class ViewHolder{
		TextView title;
		ImageView image;
		TextView intro; 
	}
}
