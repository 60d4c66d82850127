/*
 * Maps a plugin id to the icon, display name and receiver class name that the rest of the app uses
 * for it. An id is either an installed package name or a built-in id of the form
 * "com.welvaza.tpon|<plugin id>". Each static method first checks whether the id contains the
 * built-in prefix, then compares it for exact equality against its own fixed list of ids, and
 * otherwise falls back. The icon list covers event and output ids only, while the name and
 * receiver lists also cover the input and process service ids. The icon and name lookups fall back
 * to PackageManager lookups of the app's own package or the given package; the receiver lookup
 * falls back to an empty string. The methods share only the two constants, so they can be called
 * in any order.
 */
package com.almevex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welvaza.tpon.R;

/**
 * Holder for static lookup helpers. Every method takes its Context as a parameter, so callers
 * never need an instance of this class.
 */
public class BloccoPluginUtils {

    /**
     * Log tag for every Log.i call in this class.
     */
    private static final String TAG = "BloccoUtils";

    /**
     * Package name that plays two roles: joined with "|" it forms the built-in id prefix, and on
     * its own it is the package whose icon and label are the fallback for unlisted built-in ids.
     */
    private static final String BLOCCO_PKG = "com.welvaza.tpon";

    Context mContext;

    Activity mActivity;

    /**
     * Only gates the extra log in the o008 icon branch; the "pkgName:" logs in the icon and name
     * lookups are written whether or not this is set.
     */
    public static final boolean DEBUG = true;

    /**
     * Returns the icon for a plugin id. The value is either an installed package name or a
     * built-in id of the form "<blocco package>|<plugin package>", e.g.
     * "com.welvaza.tpon|com.almevex.plugin.apps.output.o001". pkgName must not be null, since indexOf
     * is called on it. Only event and output ids have their own bitmaps here, so input and process
     * ids fall through to this app's own icon.
     */
    static public Drawable getDrawableFromPackageName(Context con, String pkgName){
        // The package manager is fetched before branching, although only the fallback branches use
        // it; listed built-in ids are answered from this app's own resources.
        PackageManager packageManager = con.getApplicationContext().getPackageManager();
        // Both stay null unless a branch assigns them, so a failed package lookup leaves the
        // method returning null.
        PackageInfo pi = null;
        Drawable dImage = null;

        // Every requested id is logged unconditionally, including ids that are ordinary package
        // names.
        Log.i(TAG, "pkgName:"+pkgName);

        // Built-in plugins are addressed as "<blocco package>|<plugin id>"
        if (pkgName.indexOf(BLOCCO_PKG + "|") != -1) {

            // Each branch decodes a bundled bitmap resource and wraps it in a BitmapDrawable.
            // Matching is exact, so "com.welvaza.tpon|com.almevex.plugin.apps.event.e001" hits
            // this branch, but the same id with a trailing class name or different case falls
            // through to the app icon.
            if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e001")) {  //E001
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e001_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e002")) {  //E002
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e002_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e003")) {  //E003
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e003_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e004")) {  //E004
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e004_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e005")) { //E005
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e005_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e006")) { //E006
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e006_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e008")) { //E008
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e008_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e009")) { //E009
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e009_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e011")) { //E011
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e011_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e013")) { //E013
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e013_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e014")) { //E014
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e014_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e015")) { //E015
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_event_app_e015_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o001")) {  //O001
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o001_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o002")) {  //O002
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o002_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o003")) {  //O003
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o003_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o004")) {  //O004
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o004_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o005")) {  //O005
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o005_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o006")) {  //O006
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o006_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o007")) {  //O007
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o007_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o008")) {  //O008
                // This is the only branch that logs its matched id, and only when DEBUG is true.
                if(BloccoPluginUtils.DEBUG) Log.i(TAG,  BLOCCO_PKG + "|com.almevex.plugin.apps.output.o008");
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o008_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o010")) {  //O010
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o010_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o013")) {  //O013
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o013_icon);
                dImage = new BitmapDrawable(bmp);
            } else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o015")) {  //O015
                Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), R.drawable.plugin_output_app_o015_icon);
                dImage = new BitmapDrawable(bmp);
            } else {
                // Unlisted built-in ids get this app's launcher icon. Input and process ids always
                // land here because this method has no entries for them, e.g.
                // "com.welvaza.tpon|com.almevex.plugin.apps.input.i001.I001Service" returns the
                // app icon.
                try {
                    pi = packageManager.getPackageInfo(BLOCCO_PKG, 0);
                    dImage = packageManager.getApplicationIcon(pi.applicationInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    // On NameNotFoundException the stack trace is printed and dImage stays null.
                    e.printStackTrace();
                }
            }
        } else {
            // Without the built-in prefix the whole string is used as a package name, and the
            // installed application's icon is returned.
            try {
                pi = packageManager.getPackageInfo(pkgName, 0);
                dImage = packageManager.getApplicationIcon(pi.applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled or misspelled package leaves dImage null rather than throwing, so
                // the caller sees a null Drawable.
                e.printStackTrace();
            }
        }

        // May be null when a package lookup failed; callers that draw the result must handle that
        // case.
        return dImage;
    }



    /**
     * Returns a display name for a plugin id. Built-in ids read strings from this app's resources,
     * and any other value is treated as an installed package name whose application label is
     * returned. Unlike the icon lookup, this one also knows the input and process ids, which are
     * keyed by full service class name, e.g.
     * "com.welvaza.tpon|com.almevex.plugin.apps.input.i001.I001Service".
     */
    static public String getAppNameFromPackageName(Context con, String pkgName){

        // Same lookup as in the icon method; only the fallback branches use it.
        PackageManager packageManager = con.getApplicationContext().getPackageManager();
        PackageInfo pi = null;
        // Starting from "" means a failed lookup returns an empty string, not null, unlike the
        // icon lookup.
        String appName = "";

        // Logged unconditionally, as in the icon lookup.
        Log.i(TAG, "pkgName:"+pkgName);

        // Same contains-anywhere test as the icon lookup, so both methods sort an id into the
        // built-in or package path the same way.
        if (pkgName.indexOf(BLOCCO_PKG + "|") != -1) {

            // Event and output ids map to R.string.string_app_name_* entries read from the given
            // Context's resources, so the text follows that Context's locale.
            if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e001")) {
                appName = con.getResources().getString(R.string.string_app_name_e001);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e002")) {
                appName = con.getResources().getString(R.string.string_app_name_e002);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e003")) {
                appName = con.getResources().getString(R.string.string_app_name_e003);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e004")) {
                appName = con.getResources().getString(R.string.string_app_name_e004);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e005")) {
                appName = con.getResources().getString(R.string.string_app_name_e005);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e006")) {
                appName = con.getResources().getString(R.string.string_app_name_e006);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e008")) {
                appName = con.getResources().getString(R.string.string_app_name_e008);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e009")) {
                appName = con.getResources().getString(R.string.string_app_name_e009);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e011")) {
                appName = con.getResources().getString(R.string.string_app_name_e011);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e013")) {
                appName = con.getResources().getString(R.string.string_app_name_e013);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e014")) {
                appName = con.getResources().getString(R.string.string_app_name_e014);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e015")) {
                appName = con.getResources().getString(R.string.string_app_name_e015);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o001")) {
                appName = con.getResources().getString(R.string.string_app_name_o001);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o002")) {
                appName = con.getResources().getString(R.string.string_app_name_o002);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o003")) {
                appName = con.getResources().getString(R.string.string_app_name_o003);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o004")) {
                appName = con.getResources().getString(R.string.string_app_name_o004);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o005")) {
                appName = con.getResources().getString(R.string.string_app_name_o005);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o006")) {
                appName = con.getResources().getString(R.string.string_app_name_o006);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o007")) {
                appName = con.getResources().getString(R.string.string_app_name_o007);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o008")) {
                appName = con.getResources().getString(R.string.string_app_name_o008);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o010")) {
                appName = con.getResources().getString(R.string.string_app_name_o010);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o013")) {
                appName = con.getResources().getString(R.string.string_app_name_o013);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o015")) {
                appName = con.getResources().getString(R.string.string_app_name_o015);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i001.I001Service")) {  //I001
                appName = con.getResources().getString(R.string.service_name_i001);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i002.I002Service")) {  //I002
                appName = con.getResources().getString(R.string.service_name_i002);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i003.I003Service")) {  //I003
                appName = con.getResources().getString(R.string.service_name_i003);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i004.I004Service")) {  //I004
                appName = con.getResources().getString(R.string.service_name_i004);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i005.I005Service")) {  //I005
                appName = con.getResources().getString(R.string.service_name_i005);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i006.I006Service")) {  //I006
                appName = con.getResources().getString(R.string.service_name_i006);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i009.I009Service")) {  //I009
                appName = con.getResources().getString(R.string.service_name_i009);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i010.I010Service")) {  //I010
                appName = con.getResources().getString(R.string.service_name_i010);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i011.I011Service")) {  //I011
                appName = con.getResources().getString(R.string.service_name_i011);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.process.P002Service")) {  //P002
                appName = con.getResources().getString(R.string.service_name_p002);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.process.P004Service")) {  //P004
                appName = con.getResources().getString(R.string.service_name_p004);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.process.P005Service")) {  //P005
                appName = con.getResources().getString(R.string.service_name_p005);
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.process.P007Service")) {  //P007
                appName = con.getResources().getString(R.string.service_name_p007);
            }else{
            // Unlisted built-in ids are named with this app's own label.
            try {
                // Unlisted built-in ids are named by looking up BLOCCO_PKG itself. If that package
                // is not found, appName keeps its initial empty string.
                pi = packageManager.getPackageInfo(BLOCCO_PKG, 0);
                // getApplicationLabel returns a CharSequence; it is cast to String so the method
                // can return it.
                appName = (String) packageManager.getApplicationLabel(pi.applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            }
        } else {
            // Ids without the prefix are treated as installed package names, and their application
            // label is returned.
            try {
                pi = packageManager.getPackageInfo(pkgName, 0);
                appName = (String) packageManager.getApplicationLabel(pi.applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package prints the stack trace and leaves appName as "".
                e.printStackTrace();
            }
        }

        // Empty only when a package lookup failed; listed built-in ids always return a resource
        // string.
        return appName;
    }


    /**
     * Maps a plugin id to the name of its receiver class using only string comparisons. The
     * Context parameter is not read, and no PackageManager lookup happens. Event and output ids
     * yield fully qualified class names, whereas input and process ids yield only simple names
     * such as "I001Receiver". For example
     * "com.welvaza.tpon|com.almevex.plugin.apps.process.P002Service" returns "P002Receiver". Ids
     * without the built-in prefix, and unlisted built-in ids, return "".
     */
    static public String getReceiverNameFromPackageName(Context con, String pkgName){

        // The default "" is what ids without the built-in prefix return, since there is no else
        // branch for them.
        String receiverName = "";

        // Same contains-anywhere prefix test as the other lookups. Unlike them, a non-built-in id
        // is not resolved any further.
        if (pkgName.indexOf(BLOCCO_PKG + "|") != -1) {

            // Each event id maps to "<id package>.<Exxx>Receiver" in the same package as the id.
            if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e001")) {
                receiverName = "com.almevex.plugin.apps.event.e001.E001Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e002")) {
                receiverName = "com.almevex.plugin.apps.event.e002.E002Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e003")) {
                receiverName = "com.almevex.plugin.apps.event.e003.E003Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e004")) {
                receiverName = "com.almevex.plugin.apps.event.e004.E004Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e005")) {
                receiverName = "com.almevex.plugin.apps.event.e005.E005Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e006")) {
                receiverName = "com.almevex.plugin.apps.event.e006.E006Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e008")) {
                receiverName = "com.almevex.plugin.apps.event.e008.E008Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e009")) {
                receiverName = "com.almevex.plugin.apps.event.e009.E009Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e011")) {
                receiverName = "com.almevex.plugin.apps.event.e011.E011Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e013")) {
                receiverName = "com.almevex.plugin.apps.event.e013.E013Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e014")) {
                receiverName = "com.almevex.plugin.apps.event.e014.E014Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.event.e015")) {
                receiverName = "com.almevex.plugin.apps.event.e015.E015Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o001")) {
                receiverName = "com.almevex.plugin.apps.output.o001.O001Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o002")) {
                receiverName = "com.almevex.plugin.apps.output.o002.O002Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o003")) {
                receiverName = "com.almevex.plugin.apps.output.o003.O003Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o004")) {
                receiverName = "com.almevex.plugin.apps.output.o004.O004Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o005")) {
                receiverName = "com.almevex.plugin.apps.output.o005.O005Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o006")) {
                receiverName = "com.almevex.plugin.apps.output.o006.O006Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o007")) {
                receiverName = "com.almevex.plugin.apps.output.o007.O007Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o008")) {
                receiverName = "com.almevex.plugin.apps.output.o008.O008Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o010")) {
                receiverName = "com.almevex.plugin.apps.output.o010.O010Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o013")) {
                // The o013 entry maps to a class named InputReceiver rather than O013Receiver, so
                // renaming it means editing this string.
                receiverName = "com.almevex.plugin.apps.output.o013.InputReceiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.output.o015")) {
                receiverName = "com.almevex.plugin.apps.output.o015.O015Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i001.I001Service")) {  //I001
                receiverName = "I001Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i002.I002Service")) {  //I002
                receiverName = "I002Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i003.I003Service")) {  //I003
                receiverName = "I003Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i004.I004Service")) {  //I004
                receiverName = "I004Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i005.I005Service")) {  //I005
                receiverName = "I005Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i006.I006Service")) {  //I006
                receiverName = "I006Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i009.I009Service")) {  //I009
                receiverName = "I009Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i010.I010Service")) {  //I010
                receiverName = "I010Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.input.i011.I011Service")) {  //I011
                receiverName = "I011Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.process.P002Service")) {  //P002
                receiverName = "P002Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.process.P004Service")) {  //P004
                receiverName = "P004Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.process.P005Service")) {  //P005
                receiverName = "P005Receiver";
            }else if (pkgName.equals(BLOCCO_PKG + "|com.almevex.plugin.apps.process.P007Service")) {  //P007
                receiverName = "P007Receiver";
            }else{
                // Resets to the same "" as the initial value, so unlisted built-in ids and package
                // names return the same result.
                receiverName = "";
            }
        }

        // Never null. An empty string means the id had no receiver entry, and callers can test for
        // that with isEmpty.
        return receiverName;
    }
}
