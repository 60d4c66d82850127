/*
 * Lists plugins with an icon, a name with a short description below it, and a "詳細" link that opens
 * the plugin's URL. Four parallel maps keyed by row index hold the data. `addData` fills them at
 * the next index, and `getView` reads them back to build a fresh row on every call.
 */
package com.welvaza.tpon.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * プラグイン一覧のアダプタ
 * 
 * 1行：アイコン、アプリ名、説明、詳細（URLを開く）
 */
public class TPONAdapter extends BaseAdapter {
	private Context						mContext;
	private HashMap<Integer, String>	mHashName;			// アプリ名
	private HashMap<Integer, Drawable>	mHashImage;			// アイコン
	private HashMap<Integer, String>	mHashIntro;			// 説明
	private HashMap<Integer, String>	mHashUrl;			// 詳細URL

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public TPONAdapter(Context context) {
		mContext = context;
		mHashName = new HashMap<Integer, String>();
		mHashImage = new HashMap<Integer, Drawable>();
		mHashIntro = new HashMap<Integer, String>();
		mHashUrl = new HashMap<Integer, String>();
	}

	/**
	 * データ追加
	 * 
	 * @param name アプリ名
	 * @param image アイコン
	 * @param intro 説明
	 * @param url 詳細URL
	 */
	public void addData(String name, Drawable image, String intro, String url) {
		// The key is the current count, so the rows appear in the order they were added, and all
		// four maps share each key.
		int position = mHashName.size();
		mHashName.put(position, name);
		mHashImage.put(position, image);
		mHashIntro.put(position, intro);
		mHashUrl.put(position, url);
	}

	@Override
	public int getCount() {
		return mHashName.size();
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
		//アイコン
		ImageView mImageView = new ImageView(mContext);
		// Icon size is fixed at 65 by 65 pixels.
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(65, 65));
		mImageView.setImageDrawable(mHashImage.get(position));

		//アプリ名と説明
		LinearLayout mTextLayout = new LinearLayout(mContext);
		mTextLayout.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 lets the name and description column fill the space between the
		// icon and the detail link, pushing the link to the right edge.
		mTextLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView mNameTextView = new TextView(mContext);
		mNameTextView.setTextSize(16);
		mNameTextView.setText(mHashName.get(position));
		TextView mIntroTextView = new TextView(mContext);
		mIntroTextView.setTextSize(12);
		mIntroTextView.setText(mHashIntro.get(position));
		mTextLayout.addView(mNameTextView);
		mTextLayout.addView(mIntroTextView);

		//詳細：URLを開く（行のクリックを妨げないようフォーカスを取らない）
		TextView mDetailView = new TextView(mContext);
		mDetailView.setText("詳細");
		mDetailView.setGravity(Gravity.CENTER);
		mDetailView.setPadding(10, 0, 10, 0);
		mDetailView.setFocusable(false);
		// Captured per row, so each row's link opens its own URL rather than whichever row was
		// built last.
		final String url = mHashUrl.get(position);
		mDetailView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// `ACTION_VIEW` on the parsed URL lets the system choose an app that can show it,
				// such as a browser or a store page.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(intent);
			}
		});

		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLayout.addView(mImageView);
		mLayout.addView(mTextLayout);
		mLayout.addView(mDetailView);
		return mLayout;
	}
}
