/*
 * Header tabs reuse the launcher tile adapter's data and layout without any change.
 */
package com.welvaza.tpon.adapter;

import android.content.Context;

/**
 * ランチャーのヘッダー（タブ）のアダプタ
 * 
 * 1タブ：アイコンとラベル（タイルと同じ形）
 */
public class BloccoLauncherTopAdapter extends BloccoLauncherAdapter {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public BloccoLauncherTopAdapter(Context context) {
		super(context);
	}
}
