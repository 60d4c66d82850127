package com.almevex.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * This class creates and manages UI xml for your Plug-in application.
 */
public class BloccoShareManager {

	// For log {{{
	private static final boolean DEBUG = true;
	/**
	 * With DEBUG fixed to true, every public call logs its banner lines.
	 */
	private static final String TAG = "BLOCCO_SHARE_MANAGER";
	private static final String CLASS = "BloccoShareManager";
	// }}}

	// Encoding String (Private constant) {{{
	private static final String LEFT_TAG_ENCODE_STRING = "0ls0";
	/**
	 * Inside each key's command, these markers stand in for every "<" and ">". The inner tags then
	 * travel as plain text within the outer key element.
	 */
	private static final String RIGHT_TAG_ENCODE_STRING = "0gs0";
	// }}}

	public static final String GET_TYPE = "PLUGIN_TYPE";
	private Context mContext;
	private ArrayList<String> keyXml;
	private String tmpIntentXml = "";

	private String pluginType;
	private String packageName;
	private boolean isInitializationIndispensable;

	/**
	 * The constructor method for a {@link BloccoShareManager} class object. Initialize
	 * some configurations for Plug-in application into this instance.
	 * 
	 * @param context
	 *            Android application context of your Plug-in application.
	 * @param pluginType
	 *            Plug-in type of your Plug-in application. 
	 */
	public BloccoShareManager(Context context, String pluginType) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#" + CLASS + "()");
			Log.i(TAG, "-----------------------------------");
		}
		mContext = context;
		this.pluginType = pluginType;
		// Defaults to the caller's own package. setLocalPackage replaces it. It becomes the
		// <package> element.
		packageName = context.getPackageName();
		keyXml = new ArrayList<String>();
	}

	/**
	 * Set a target application package name to this instance.
	 * 
	 * @param packageName
	 *            target application package  name.
	 */
	public void setLocalPackage(String packageName) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#setLocalPackage()");
			Log.i(TAG, "-----------------------------------");
		}
		this.packageName = packageName;
	}

	/**
	 * UI configuration method for Seek bar.
	 * 
	 * @param info
	 *            note for show Seek bar UI
	 * @param keyName
	 *            the key name for BloccoKeyManager
	 * @param name
	 *            the key's name for BloccoKeyManager
	 * @param isNeed
	 *            true : Settings required false : Settings optional
	 * @param min
	 *            Min of Seek bar.
	 * @param max
	 *            Max of Seek bar.
	 */
	public void setSeekBarXml(String info, String keyName, String name, boolean isNeed, int min, int max) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#setSeekBarXml()");
			Log.i(TAG, "-----------------------------------");
		}

		
		// When isNeed is false, no need element is written for this key. "false" is never written
		// here.
		String lock = "";
		if (isNeed) {
			lock = "<need>true</need>";
		}
		String command = "<type>seek</type>" 
					+"<info>" + info + "</info>"
					+ lock 
					+"<min>" + min + "</min>"
					+"<max>" + max + "</max>";
		// Only the command body is encoded. keyName and name go into the attributes unchanged.
		command = encodeForRealXmlCommand(command);
		String xml = "<key value=\"" + keyName + "\" name=\"" + name + "\">"
				+ command + "</key>";
		// Entries are kept in call order and come out in that order in the final xml.
		keyXml.add(xml);
	}

	/**
	 * UI configuration method for Toggle button.
	 * 
	 * @param info
	 *            note for show Toggle Button UI
	 * @param keyName
	 *            the key name for BloccoKeyManager
	 * @param name
	 *            the key's name for BloccoKeyManager
	 * @param isNeed
	 *            true : Settings required, false : Settings optional
	 * @param on
	 *            The character string named on Toggle Button
	 * @param off
	 *            The character string named off Toggle Button
	 */
	public void setToggleButtonXml(String info, String keyName, String name,
			boolean isNeed, String on, String off) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#setToggleButtonXml()");
			Log.i(TAG, "-----------------------------------");
		}
		String lock = "";
		if (isNeed) {
			lock = "<need>true</need>";
		}
		String command = "<type>toggle</type>" 
					+ "<info>" + info + "</info>" 
					+ lock 
					+ "<on>" + on + "</on>"
					+ "<off>" + off + "</off>";
		command = encodeForRealXmlCommand(command);
		String xml = "<key value=\"" + keyName + "\" name=\"" + name + "\">"
				+ command + "</key>";
		keyXml.add(xml);
	}

	/**
	 * UI configuration method for A Check box.
	 * 
	 * @param info
	 *            note for show Check Box UI.
	 * @param keyName
	 *            the key name for BloccoKeyManager.
	 * @param name
	 *            the key's name for BloccoKeyManager
	 * @param isNeed
	 *            true : Settings required, false : Settings optional
	 * @param text
	 *            character string named Check Box UI
	 */
	public void setCheckBoxXml(String info, String keyName, String name,
			boolean isNeed, String text) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#setCheckBoxXml()");
			Log.i(TAG, "-----------------------------------");
		}
		String lock = "";
		if (isNeed) {
			lock = "<need>true</need>";
		}
		String command = "<type>checkBox</type>" 
					+ "<info>" + info + "</info>" 
					+ lock 
					+ "<text>" + text + "</text>";
		command = encodeForRealXmlCommand(command);
		String xml = "<key value=\"" + keyName + "\" name=\"" + name + "\">"
				+ command + "</key>";
		keyXml.add(xml);
	}

	/**
	 * Status setting method of initialization process of your Plug-in
	 * application.
	 * 
	 * @param yourPluginStatus
	 *            e.g. true : Initialization indispensable. false :
	 *            Initialization is not indispensable.
	 */
	public void isInitializationIndispensable(boolean yourPluginStatus) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#isInitializationIndispensable()");
			Log.i(TAG, "-----------------------------------");
			
			Log.i(TAG, "yourPluginStatus:" +yourPluginStatus);
		}
		// This flag is read only when finishSetUp builds the xml.
		isInitializationIndispensable = yourPluginStatus;
	}

	/**
	 * UI configuration method for an Edit text.
	 * 
	 * @param info
	 *            note for show Edit text UI
	 * @param keyName
	 *            the key name for BloccoKeyManager
	 * @param name
	 *            the key's name for BloccoKeyManager
	 * @param isNeed
	 *            true : Settings required, false : Settings optional
	 */
	public void setEditTextXml(String info, String keyName, String name,
			boolean isNeed) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#setEditTextXml()");
			Log.i(TAG, "-----------------------------------");
		}
		String lock = "";
		if (isNeed) {
			lock = "<need>true</need>";
		}
		String command = "<type>edit</type>"
					+ "<info>" + info + "</info>"
					+ lock;
		command = encodeForRealXmlCommand(command);
		String xml = "<key value=\"" + keyName + "\" name=\"" + name + "\">"
				+ command + "</key>";
		keyXml.add(xml);
	}

	/**
	 * UI configuration method for A Radio button.
	 * 
	 * @param info
	 *            note for show Radio Button UI
	 * @param keyName
	 *            the key name for BloccoKeyManager
	 * @param name
	 *            the key's name for BloccoKeyManager
	 * @param isNeed
	 *            true : Settings required, false : Settings optional
	 * @param values
	 *            value for Radio button. (e.g. when Radio Button UI is
	 *            creatured, value can be got from this parameter.)
	 * @param items
	 *            character string of value
	 */
	public void setRadioButtonXml(String info, String keyName, String name,
			boolean isNeed, String[] values, String[] items) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#setRadioButtonXml()");
			Log.i(TAG, "-----------------------------------");
		}

		String lock = "";
		if (isNeed) {
			lock = "<need>true</need>";
		}
		// Joins with ":", so {"1","2","3"} gives "1:2:3" and an empty array gives "". A value that
		// contains ":" cannot be told apart from two values.
		String vStr = "";
		for (int i = 0; i < values.length; i++) {
			if (i == 0) {
				vStr = values[i];
			} else {
				vStr += ":" + values[i];
			}
		}

		String iStr = "";
		for (int i = 0; i < items.length; i++) {
			if (i == 0) {
				iStr = items[i];
			} else {
				iStr += ":" + items[i];
			}
		}

		String command = "<type>radio</type>"
						+ "<info>" + info+ "</info>"
						+ lock 
						+ "<values>" + vStr + "</values>"
						+ "<items>" + iStr + "</items>";
		command = encodeForRealXmlCommand(command);
		String xml = "<key value=\"" + keyName + "\" name=\"" + name + "\">"
						+ command + "</key>";
		keyXml.add(xml);
	}

	/**
	 * Method for creating UI xml data.
	 * 
	 * @return created setting xml data.
	 */
	private String createUIXml() {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#createUIXml()");
			Log.i(TAG, "-----------------------------------");
		}
		String keyXmls = "";
		if (tmpIntentXml != "") {
			keyXmls = tmpIntentXml;
		}
		String needs = "";
		// Unlike the per-key element, the top-level need is always written, as true or false.
		if (isInitializationIndispensable) {
			needs = "<need>true</need>";
		} else {
			needs = "<need>false</need>";
		}

		for (int i = 0; i < keyXml.size(); i++) {
			keyXmls += keyXml.get(i);
		}

		// For pluginType "T" and package "p", the result is "<T><package>p</package>" + key
		// entries + "<need>false</need></T>".
		String settingXml = "<" + pluginType + ">" + "<package>" + packageName
				+ "</package>" + keyXmls + needs + "</" + pluginType + ">";
		if (DEBUG) Log.i(TAG, "settingXml="+settingXml);
		return settingXml;
	}

	/**
	 * The method to map between Android application code and the code for
	 * Blocco.
	 * 
	 * @param xml
	 *            xml data without any encoding operation (this method call the
	 *            destination).
	 * @return encoded xml data.
	 */
	private static String encodeForRealXmlCommand(String xml) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#encodeForRealXmlCommand()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "before : " + xml);
		}
		// replaceAll takes a regex, but "<" and ">" have no special meaning there, so they are
		// replaced literally. Example: "<type>edit</type>" becomes
		// "0ls0type0gs0edit0ls0/type0gs0".
		String encoded = xml.replaceAll("<", LEFT_TAG_ENCODE_STRING);
		encoded = encoded.replaceAll(">", RIGHT_TAG_ENCODE_STRING);
		
		if (DEBUG) Log.i(TAG, "after:" + encoded);
		return encoded;
	}

	/**
	 * Method for the setting notification to Blocco.
	 */
	public void finishSetUp() {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#finishSetUp()");
			Log.i(TAG, "-----------------------------------");
		}
		String uiXml = createUIXml();
		// setPackage limits the broadcast to the main app. keyXml is not cleared, so a second call
		// sends every earlier key again.
		Intent sIntent = new Intent("com.almevex.share");
		sIntent.setPackage(BloccoBaseManager.BLOCCO_PKG);
		sIntent.putExtra("SETTING_XML", uiXml);
		mContext.sendBroadcast(sIntent);
	}
}
