/*
 * When its broadcast arrives, registers this plugin output with BloccoOutputManager and then calls
 * install. The registration names the activity that configures the output, the receiver that
 * carries it out, and an intro text taken from resources. With DEBUG on, it first logs the fields
 * of the incoming intent.
 */
package net.symelia.android.blocco.WifiHotspotAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.almevex.plugin.BloccoOutputManager;

/*
 * Install output
 */
public class WifiHotspotActionInstaller extends BroadcastReceiver
{
    private static final String TAG = "WifiHotspotActionInstaller";
    private static final boolean DEBUG = true;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // DEBUG is a compile-time constant, so setting it to false removes this whole logging
        // block.
        if( DEBUG ) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, "OutputInstaller#onReceive()");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "getPackage(): " + intent.getPackage());
            Log.i(TAG, "getScheme(): " + intent.getScheme());
            Log.i(TAG, "getType(): " + intent.getType());
            Log.i(TAG, "toUri(): " + intent.toURI());
            Log.i(TAG, "getAction(): " + intent.getAction());
            Log.i(TAG, "getComponent(): " + intent.getComponent());
            Log.i(TAG, "getFlag(): " + intent.getFlags());
            Log.i(TAG, "getDataString(): " + intent.getDataString());
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "EventInstaller#onReceive()");
        }
        
        // A fresh manager is built on each broadcast, and nothing is kept between calls.
        BloccoOutputManager bloccoOutput = new BloccoOutputManager(context);
        // These strings equal the simple names of the activity and receiver classes in this
        // package, so renaming either class means changing them here too.
        bloccoOutput.setActivity("WifiHotspotActionActivity");
        bloccoOutput.setReceiver("WifiHotspotActionReceiver");
        bloccoOutput.setIntro(context.getResources().getString(R.string.output_intro));
        
        bloccoOutput.install();
    }
}
