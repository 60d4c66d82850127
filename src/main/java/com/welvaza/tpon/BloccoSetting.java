package com.welvaza.tpon;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;

/**
 * Shows the help layout without a title bar and sets an initial radio choice.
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
        setContentView(R.layout.blocco_main_help);

        RadioGroup group = (RadioGroup)findViewById( R.string.top_dialog_del_pipe_title );
        group.check( R.string.top_dialog_detail_pipe_title );
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        })
        ;

    }
 }
