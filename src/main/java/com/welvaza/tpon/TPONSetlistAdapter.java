/*
 * Lists the chosen plugins, one row per plugin, with a fixed-size icon followed by its title.
 * `addData` appends the title and icon under the same next index, and `getView` builds a new row
 * from that index on every call.
 */
package com.welvaza.tpon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 選択したプラグインの一覧のアダプタ
 * 
 * 1行：アイコンとタイトル
 */
public class TPONSetlistAdapter extends BaseAdapter {
	private Context						mContext;
	private HashMap<Integer, String>	mHashTitle;			// タイトル
	private HashMap<Integer, Drawable>	mHashImage;			// アイコン

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public TPONSetlistAdapter(Context context) {
		mContext = context;
		mHashTitle = new HashMap<Integer, String>();
		mHashImage = new HashMap<Integer, Drawable>();
	}

	/**
	 * データ追加
	 * 
	 * @param title タイトル
	 * @param image アイコン
	 */
	public void addData(String title, Drawable image) {
		// The key is the current count, so entries keep insertion order, and both maps always hold
		// the same keys.
		int position = mHashTitle.size();
		mHashTitle.put(position, title);
		mHashImage.put(position, image);
	}

	@Override
	public int getCount() {
		return mHashTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView mImageView = new ImageView(mContext);
		// The icon box is a fixed 65 by 65 pixels, because layout params take raw pixels.
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(65, 65));
		mImageView.setImageDrawable(mHashImage.get(position));

		TextView mTitleView = new TextView(mContext);
		mTitleView.setText(mHashTitle.get(position));

		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLayout.addView(mImageView);
		mLayout.addView(mTitleView);
		return mLayout;
	}
}
