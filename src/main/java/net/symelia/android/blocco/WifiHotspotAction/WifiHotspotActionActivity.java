/*
 * Shows a single toggle that chooses whether the hotspot is turned on or off, and hands that
 * choice to BloccoOutputManager as the "value" command. onCreate builds the layout, wires the
 * toggle and registers this activity for the manager's save and cancel callbacks. When launched
 * with an "EDIT" extra, it restores the toggle from the stored command. onCheckedChanged keeps
 * eventType in step with the toggle, and onSave writes eventType out.
 */
package net.symelia.android.blocco.WifiHotspotAction;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.almevex.plugin.BloccoEditManager;
import com.almevex.plugin.BloccoOutputManager;
import com.almevex.plugin.BloccoOutputManagerListener;

public class WifiHotspotActionActivity extends Activity implements OnCheckedChangeListener, BloccoOutputManagerListener
{
    private static final String CLASS = "WifiHotspotActionActivity#";
    private static final String TAG = "WifiHotspotActionActivity";
    private static final boolean DEBUG = true;

    /**
     * Holds "1" for on or "0" for off, and the receiver reads it back as the "value" command;
     * because it starts at "0", saving without touching the toggle stores off.
     */
    private String eventType = "0";

    private BloccoOutputManager bloccoOutput;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, CLASS+"onCreate()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.output_main);
        
        bloccoOutput = new BloccoOutputManager(this);

        ToggleButton tButton = (ToggleButton)findViewById(R.id.ToggleButton01);
        // The listener is attached before the edit branch below, so the setChecked call there also
        // runs onCheckedChanged and updates eventType; for a stored "1", eventType becomes "1"
        // before any save.
        tButton.setOnCheckedChangeListener(this);

        bloccoOutput.buildUi(this, getBaseContext());                
        bloccoOutput.setOutputManagerListener(this);
        
        if( getIntent().getStringExtra("EDIT") != null ){
            BloccoEditManager bloccoEdit = new BloccoEditManager();
            bloccoEdit.setEdit(getIntent());

            tButton.setChecked(bloccoEdit.getCommand("value").equals("1"));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ( isChecked ){
            if( DEBUG ){
                Log.i(TAG, "ON" );
            }
            eventType = "1";
        }else {
            if( DEBUG ) {
                Log.i(TAG, "OFF");
            }
            eventType = "0";
        }
    }
    
    @Override
    public void onCancel()
    {
        bloccoOutput.cancel(this);
    }

    @Override
    public void onSave()
    {
        // The key "value" must match the key the receiver reads with getCommand("value").
        bloccoOutput.setCommand(Integer.toString(1), "value", "", "", eventType, "");
        bloccoOutput.save(this);
    }
}
