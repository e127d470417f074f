/*
 * Cordova plugin that returns the app's version name and version code for the getAppVersionName
 * action. The version is read from the package manager for the activity's own package and returned
 * as a JSON object with versionName and versionCode keys; any failure becomes an ERROR result.
 */
package com.galletor.plugins.version;

import android.content.pm.PackageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class VersionPlugin extends CordovaPlugin {

    public final String GET_APP_VERSION_NAME = "getAppVersionName";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        PluginResult pluginResult = null;
        if (action.equals(GET_APP_VERSION_NAME)) {
            pluginResult = getAppVersionName();
        }

        // Null here means no action matched.
        if (pluginResult == null) {
            pluginResult = new PluginResult(PluginResult.Status.INVALID_ACTION);
        }
        callbackContext.sendPluginResult(pluginResult);
        return true;
    }

    private PluginResult getAppVersionName() {
        PluginResult pluginResult;
        try {
            PackageManager packageManager = cordova.getActivity().getPackageManager();
            String versionName;
            int versionCode;
            try {
                versionName = packageManager.getPackageInfo(cordova.getActivity().getPackageName(), 0).versionName;
                // The package is looked up a second time to read the code.
                versionCode = packageManager.getPackageInfo(cordova.getActivity().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // The outer catch of Throwable turns this into an ERROR result whose message is
                // null.
                throw new AssertionError();
            }

            JSONObject obj = new JSONObject();
            obj.put("versionName", versionName);
            obj.put("versionCode", versionCode);
            pluginResult = new PluginResult(PluginResult.Status.OK, obj);
            pluginResult.setKeepCallback(false);
        } catch (Throwable err) {
            pluginResult = new PluginResult(PluginResult.Status.ERROR, err.getMessage());
        }
        return pluginResult;
    }
}
