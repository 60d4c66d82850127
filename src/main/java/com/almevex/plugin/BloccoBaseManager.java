/*
 * Holds the intent action strings and numeric type codes shared by the plugin app, and builds two
 * styled displays from them: a centered long toast and a colored title bar added to an activity
 * window. Both helpers get their icon from BloccoResource by passing the BLOCCO_HEAD or
 * BLOCCO_NORMAL code, so those codes also serve as image keys. The helpers are static and keep no
 * state between calls.
 */
package com.almevex.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almevex.plugin.resource.BloccoResource;

public class BloccoBaseManager {
	private static final boolean DEBUG = true;
	private static final String TAG = "BLOCCO_BASE_MANAGER";
	/**
	 * Package name of the main app, kept beside the action strings so callers can address intents
	 * to it.
	 */
	public static final String BLOCCO_PKG = "com.welvaza.tpon";
	
	public static final String BLOCCO_ACTION_MAIN_HELP  = "com.almevex.main.TUTORIAL_HELP";
	public static final String BLOCCO_ACTION_MAIN_EVENTINSTALL  = "com.almevex.main.EVENT_INSTALL";
	public static final String BLOCCO_ACTION_MAIN_INPUTINSTALL  = "com.almevex.main.INPUT_INSTALL";
	public static final String BLOCCO_ACTION_MAIN_OUTPUTINSTALL  = "com.almevex.main.OUTPUT_INSTALL";
	
	public static final String BLOCCO_ACTION_EVENT_CAST  = "com.almevex.main.EVENTCAST";
	public static final String BLOCCO_ACTION_EVENT_INSTALL  = "com.almevex.event.INSTALL";
	public static final String BLOCCO_ACTION_EVENT_SETTING  = "com.almevex.event.SETTING";
	public static final String BLOCCO_ACTION_EVENT_CHANGE  = "com.almevex.event.CHANGE";
	public static final String BLOCCO_ACTION_INPUT_INSTALL  = "com.almevex.input.INSTALL";
	public static final String BLOCCO_ACTION_INPUT_SETTING  = "com.almevex.input.SETTING";
	public static final String BLOCCO_ACTION_INPUT_EDIT  = "com.almevex.input.EDIT";
	public static final String BLOCCO_ACTION_OUTPUT_INSTALL  = "com.almevex.output.INSTALL";
	public static final String BLOCCO_ACTION_OUTPUT_ACTION  = "com.almevex.output.ACTION";
	public static final String BLOCCO_ACTION_OUTPUT_SETTING  = "com.almevex.output.SETTING";
	
	public static final String BLOCCO_ACTION_SHARE_SEND_XML  = "com.almevex.share";
	public static final String BLOCCO_ACTION_SHARE_PLUGIN  = "com.almevex.plugin.share";
	public static final String BLOCCO_ACTION_EVENT_SERVICESTART  = "com.almevex.event.SERVICE_START";
	public static final String BLOCCO_ACTION_EVENT_SERVICESTOP  = "com.almevex.event.SERVICE_STOP";
	public static final String BLOCCO_ACTION_EVENT_SERVICECHECK  = "com.almevex.event.SERVICE_CHECK";
	public static final String BLOCCO_ACTION_EVENT_PLANSTOP  = "com.almevex.event.PLAN_STOP";
	public static final String BLOCCO_ACTION_EVENT_SERVICEEDIT  = "com.almevex.event.SERVICE_EDIT";
	
	/**
	 * Toast style codes for BloccoToast; the same values are passed to
	 * BloccoResource.getBloccoImage to pick the icon.
	 */
	public static final int BLOCCO_HEAD = 1;
	public static final int BLOCCO_NORMAL = 2;
	public static final int PLUGIN_TYPE_TEXT = 1;
	public static final int PLUGIN_TYPE_INPUT = 2;
	public static final int PLUGIN_TYPE_PROCESS = 3;
	
	/**
	 * Plugin kinds understood by BloccoHeader, where each one picks the header's background color.
	 */
	public static final int PLUGIN_APP_TYPE_EVENT = 1;
	public static final int PLUGIN_APP_TYPE_INPUT = 2;
	public static final int PLUGIN_APP_TYPE_PROCESS = 3;
	public static final int PLUGIN_APP_TYPE_OUTPUT = 4;
	
	/**
	 * Whether a plugin is started by an activity intent or by a broadcast.
	 */
	public static final int ANDROID_APP_INVOKE_INTENT = 0;
	public static final int ANDROID_APP_INVOKE_BROADCAST = 1;
	
	/**
	 * Shows a long toast whose text is framed by blank lines. Only the two known type codes
	 * produce a toast; any other value shows nothing and does not vibrate.
	 */
	public static void BloccoToast(Context mContext, String message,int type) {
		Drawable icon;
		Log.i(TAG, "TOAST");
		if(type == BLOCCO_HEAD) {
			icon = BloccoResource.getBloccoImage(BLOCCO_HEAD);
		
	        Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
	        TextView sp = new TextView(mContext);
	        
	        sp.setBackgroundColor(Color.WHITE);
	        sp.setBackgroundResource(android.R.drawable.dialog_frame);
	        // The leading and trailing newlines add a blank line above and below the message,
	        // giving the toast vertical padding without changing the view's padding.
	        sp.setText("\n" + message + "\n");
	        sp.setPadding(30,0,30,0);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        sp.setTextColor(Color.WHITE);
	        // The header style puts the icon on the left of the text.
	        sp.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.setView(sp);
	        toast.show();
	    } else if(type==BLOCCO_NORMAL) {
	    	icon = BloccoResource.getBloccoImage(BLOCCO_NORMAL);
	    	
            Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
            TextView sp = new TextView(mContext);
            
            sp.setBackgroundColor(Color.WHITE);
            sp.setBackgroundResource(android.R.drawable.dialog_frame);
            sp.setText("\n" + message + "\n");
            sp.setPadding(30,0,30,0);
            toast.setGravity(Gravity.CENTER, 0, 0);
            sp.setTextColor(Color.WHITE);

            // The normal style puts the icon on the right, and unlike the header style it also
            // vibrates.
            sp.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            toast.setView(sp);
            // Vibrates for 100 ms before showing the toast.
            Vibrator vibration = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibration.vibrate(100);
            toast.show();
	    }
	}
	
	/**
	 * Adds a full-width strip showing the message between two copies of the head icon on top of
	 * the window's existing content. The height argument is not read; the strip is fixed at 40
	 * pixels.
	 */
	public static void BloccoHeader(Context mContext,Window win,int type,String message, 
			int width, int height) {
		Drawable icon;
		LinearLayout ln = new LinearLayout(mContext);

    	icon = BloccoResource.getBloccoImage(BLOCCO_HEAD);
		
        TextView tw = new TextView(mContext);
        tw.setText("" + message);
        tw.setTextColor(Color.argb(255, 255, 255, 255));
        // Input and process plugins share the same blue. A type outside the four codes keeps the
        // TextView's default background.
        if(type == PLUGIN_APP_TYPE_OUTPUT ) tw.setBackgroundColor(Color.argb(255, 255, 140, 0));
        else if(type == PLUGIN_APP_TYPE_INPUT) tw.setBackgroundColor(Color.argb(255, 67, 127, 158));
        else if(type == PLUGIN_APP_TYPE_EVENT) tw.setBackgroundColor(Color.argb(255, 51, 205, 51));
        else if(type == PLUGIN_APP_TYPE_PROCESS) tw.setBackgroundColor(Color.argb(255, 67, 127, 158));
        tw.setHeight(40);
        tw.setWidth(width);
        tw.setGravity(Gravity.CENTER);
        // The same drawable goes on both sides so the text sits centered between two icons.
        tw.setCompoundDrawablesWithIntrinsicBounds(icon, null, icon, null);
          
        ln.addView(tw);
        // addContentView layers the strip over what is already there rather than replacing it, so
        // calling this again adds another strip.
        win.addContentView(ln, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
