package com.welvaza.tpon;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;

import com.almevex.setting.Blocco;

/**
 * Shows the log setting without a title bar: the radio choice shows the stored log flag and a
 * change stores it.
 */
public class BloccoSetting extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.blocco_setting);

        RadioGroup group = (RadioGroup)findViewById( R.id.radiogroup );
        group.check( TPONPluginManager.getInstance(this).getSetting().log == 1 ? R.id.log_on : R.id.log_off );
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // ログ送信フラグを保存 1:送信する 0:送信しない
                ContentValues updateValues = new ContentValues();
                updateValues.put("log", checkedId == R.id.log_on ? 1 : 0);
                getContentResolver().update(Blocco.Setting.CONTENT_URI, updateValues, null, null);
            }
        })
        ;

    }
 }
