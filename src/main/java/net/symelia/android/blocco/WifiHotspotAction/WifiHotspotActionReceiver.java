/*
 * Carries out the saved output when the action broadcast arrives. It reads the "value" command
 * written by the activity and turns the hotspot off for "0" or on for "1", calling WifiManager's
 * setWifiApEnabled by reflection. It then reports the outcome through both a Blocco notification
 * and an Android notification. Any other value leaves Wi-Fi untouched, but a notification is still
 * sent with an empty action word.
 */
package net.symelia.android.blocco.WifiHotspotAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.almevex.plugin.BloccoOutputManager;

import java.lang.reflect.Method;

public class WifiHotspotActionReceiver extends BroadcastReceiver
{
    private static final String TAG = "WifiHotspotAction_RECEIVER";
    private static final boolean DEBUG = true;

    /**
     * This field is static but is reassigned on every onReceive and used only within that call.
     */
    private static Context mContext;
    private Resources mRes;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String act = intent.getAction();
        mContext = context;
        mRes = context.getResources();
        
        // Broadcasts with any other action are ignored entirely.
        if (act.equals("com.almevex.output.ACTION")) {
            BloccoOutputManager bloccoOutput = new BloccoOutputManager(context);
            
            bloccoOutput.setOutput(intent);


            String type = bloccoOutput.getCommand("value");
            String actWord = "";

            if (DEBUG) {
                Log.i(TAG, "type:" + type);
            }

            WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            if (type.equals("0")) {
                actWord = "Off";
                try {
                    // Because the method is looked up by name, a missing method, refused access or
                    // an exception thrown inside it all end up in the catch below.
                    Method method = wifiManager.getClass().getMethod(
                            "setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    method.invoke(wifiManager, null, false);
                } catch (Exception e) {
                    Log.e(TAG, "Error:" + e);
                    // For example, a failed off request leaves actWord as "Off failed".
                    actWord += " failed";
                }
            } else if (type.equals("1")) {
                actWord = "On";
                // The state is captured before Wi-Fi is switched off; if Wi-Fi was on and the
                // reflective call throws, the catch calls setWifiEnabled(true).
                boolean wifiOn = wifiManager.isWifiEnabled();
                try {
                    // Wi-Fi must be off before the hotspot can be enabled
                    wifiManager.setWifiEnabled(false);
                    Method method = wifiManager.getClass().getMethod(
                            "setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    method.invoke(wifiManager, null, true);
                } catch (Exception e) {
                    Log.e(TAG, "Error:" + e);
                    // the hotspot did not start, so Wi-Fi goes back to how it was
                    wifiManager.setWifiEnabled(wifiOn);
                    actWord += " failed";
                }
            }

            // The message is the plugin_output_blocco string followed directly by actWord, so any
            // separator has to come from the resource text.
            String bloccoSay = mRes.getString(R.string.plugin_output_blocco) + actWord;
            BloccoOutputManager.bloccoNotify(context, bloccoSay);
            // The Android notification carries the same text as the Blocco one, under the
            // plugin_output_notify_title heading.
            bloccoOutput.androidNotify(context, intent,"",
                                       mRes.getString(R.string.plugin_output_notify_title),
                                       bloccoSay);
        }
    }
}
