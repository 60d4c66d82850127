/*
 * Feeds launcher tiles, each an icon stacked above a centred label. `addData` stores the label and
 * icon under the next index, and `getView` builds a new vertical tile from those two values.
 * `BloccoLauncherTopAdapter` reuses it unchanged for the header tabs.
 */
package com.welvaza.tpon.adapter;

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
 * ランチャーのアダプタ
 * 
 * 1タイル：アイコンとラベル
 */
public class BloccoLauncherAdapter extends BaseAdapter {
	private Context						mContext;
	private HashMap<Integer, String>	mHashLabel;			// ラベル
	private HashMap<Integer, Drawable>	mHashImage;			// アイコン

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public BloccoLauncherAdapter(Context context) {
		mContext = context;
		mHashLabel = new HashMap<Integer, String>();
		mHashImage = new HashMap<Integer, Drawable>();
	}

	/**
	 * データ追加
	 * 
	 * @param label ラベル
	 * @param image アイコン
	 */
	public void addData(String label, Drawable image) {
		// The next index is the number of labels so far, so tiles keep insertion order.
		int position = mHashLabel.size();
		mHashLabel.put(position, label);
		mHashImage.put(position, image);
	}

	@Override
	public int getCount() {
		return mHashLabel.size();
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
		mImageView.setImageDrawable(mHashImage.get(position));

		TextView mLabelView = new TextView(mContext);
		mLabelView.setGravity(Gravity.CENTER);
		// A plain number here is in scaled pixels (sp), so the label follows the user's font size.
		mLabelView.setTextSize(12);
		mLabelView.setText(mHashLabel.get(position));

		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mLayout.addView(mImageView);
		mLayout.addView(mLabelView);
		return mLayout;
	}
}
