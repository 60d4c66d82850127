/*
 * Shows one plan per row with an on/off switch, the plan name and a delete checkbox. Row data sits
 * in four parallel maps keyed by row index. `addData` appends to all of them, and `getView` reads
 * them back to build a fresh row. Flipping the switch writes the new state back into `mHashOnOff`
 * and, when a listener is set, reports the plan's uid with a running or stopping code. Ticking the
 * checkbox updates `mHashCheck`, which callers read through `getCheckStatus`.
 */
package com.welvaza.tpon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * プラン一覧のアダプタ
 * 
 * 1行：ON/OFF、プラン名、削除チェック
 * ON/OFFと削除チェックは行ごとに保持する
 */
public class TPONPipelistAdapter extends BaseAdapter {
	/**
	 * Context used to create every widget of every row.
	 */
	private Context						mContext;
	/**
	 * All four maps share the keys 0 to getCount()-1 that `addData` assigns, so one key picks one
	 * row across them.
	 */
	private HashMap<Integer, String>	mHashTitle;			// プラン名
	private HashMap<Integer, Boolean>	mHashOnOff;			// ON/OFF
	private HashMap<Integer, Boolean>	mHashCheck;			// 削除チェック
	private HashMap<Integer, String>	mHashUid;			// プランID
	private TPONPipelistAdapterListener	listener;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public TPONPipelistAdapter(Context context) {
		mContext = context;
		mHashTitle = new HashMap<Integer, String>();
		mHashOnOff = new HashMap<Integer, Boolean>();
		mHashCheck = new HashMap<Integer, Boolean>();
		mHashUid = new HashMap<Integer, String>();
	}

	/**
	 * ON/OFF切替リスナの設定
	 * @param listener TPONPipelistAdapterListener
	 */
	public void setInputListener(TPONPipelistAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * データ追加
	 * 
	 * @param title プラン名
	 * @param onOff ON/OFF
	 * @param check 削除チェック
	 * @param pid PID
	 * @param uid プランID
	 */
	public void addData(String title, boolean onOff, boolean check, String pid, String uid) {
		// The new key is the current count, so rows keep call order: after three calls the keys
		// are 0, 1 and 2, and a fourth call gets 3.
		int position = mHashTitle.size();
		mHashTitle.put(position, title);
		mHashOnOff.put(position, onOff);
		mHashCheck.put(position, check);
		mHashUid.put(position, uid);
	}

	/**
	 * 削除チェックの状態
	 * @param position 行
	 * @return チェックされていればtrue
	 */
	public boolean getCheckStatus(int position) {
		// Position must be a key added by `addData`; otherwise the map returns null, and unboxing
		// it to boolean throws NullPointerException.
		return mHashCheck.get(position);
	}

	@Override
	public int getCount() {
		return mHashTitle.size();
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both the row index itself, so position 2 yields 2 for each.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Copied into a final local so the anonymous listeners below remember which row they
		// belong to.
		final int mPosition = position;

		// 行のクリックを妨げないよう、ボタンはフォーカスを取らない
		//ON/OFF（状態を設定してからリスナを付けるので、表示時には呼ばれない）
		ToggleButton mOnOff = new ToggleButton(mContext);
		mOnOff.setFocusable(false);
		mOnOff.setFocusableInTouchMode(false);
		mOnOff.setChecked(mHashOnOff.get(position));
		mOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writing back first keeps the map in step with the switch, so the next time this
				// row is built it shows the toggled state.
				mHashOnOff.put(mPosition, isChecked);
				if (listener != null) {
					// The listener gets the plan's uid, not the row index, so it can act on the
					// plan without knowing the list order.
					listener.onClickOnOff(mHashUid.get(mPosition), isChecked
							? BloccoServiceManager.PLAN_RUNNING : BloccoServiceManager.PLAN_STOPPING);
				}
			}
		});

		//プラン名
		TextView mTitleView = new TextView(mContext);
		// Zero width with weight 1 makes the title take all the width left between the switch and
		// the checkbox.
		mTitleView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mTitleView.setText(mHashTitle.get(position));

		//削除チェック
		CheckBox mCheck = new CheckBox(mContext);
		mCheck.setFocusable(false);
		mCheck.setFocusableInTouchMode(false);
		mCheck.setChecked(mHashCheck.get(position));
		mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This stored value is what `getCheckStatus` returns for the row.
				mHashCheck.put(mPosition, isChecked);
			}
		});

		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLayout.addView(mOnOff);
		mLayout.addView(mTitleView);
		mLayout.addView(mCheck);
		return mLayout;
	}
}
