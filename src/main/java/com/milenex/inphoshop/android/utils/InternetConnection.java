/*
 * Static connectivity helpers. They report whether an active network exists, using either the
 * application context or an activity, and can warn the user with a dialog. They also check whether
 * the "network" location provider is enabled and switch Wi-Fi on or off. Each check asks
 * ConnectivityManager afresh and caches nothing, except that the activity variant resets
 * GlobalParameter.NOINTERNET_CONN to 0 when a network is found.
 */
package com.milenex.inphoshop.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.tools.GlobalParameter;

// Control the internet connection
public class InternetConnection {
    
    /**
     * True whenever an active network exists, without checking whether it is connected.
     */
    public static boolean checkInternetConnectionOn() {
        ConnectivityManager connec =  (ConnectivityManager) InphoshopApplication.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connec.getActiveNetworkInfo();
        if(ni == null ){
            return false;
        }
        return true;
    }
    
    /**
     * The setting is a comma list: "gps,network" gives true, "gps" gives false, and an empty or
     * null value gives false.
     */
    public static boolean isWifiLocationEnabled(Context context){
        final String settings = Settings.Secure.getString(context
                .getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!TextUtils.isEmpty(settings)) {
            final String[] providers = TextUtils.split(settings, ",");
            for (String provider : providers) {
                if ("network".equals(provider)) {
                    // Network location provider found
                    return true;
                }
            }
        }
        // Network location provider not found
        return false;
    }
    
    /**
     * With no active network it shows the alert unless flag is 1, and returns false; with a
     * network it resets NOINTERNET_CONN and returns true.
     */
    public static boolean checkInternetConnectionOn(Activity _activity, int flag) {
        ConnectivityManager connec =  (ConnectivityManager) _activity
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connec.getActiveNetworkInfo();
        if ((ni != null) && (connec != null)){
            NetworkInfo info = connec.getActiveNetworkInfo();
            GlobalParameter.NOINTERNET_CONN = 0;
            if (info != null)
            {
                return true;
            }
        }else{
            if (flag != 1)
            {
                alertMessage(_activity);
            }
            return false;
        }
        
        return false;
    }
    
    public static void alertMessage(Activity _activity){
        // Skips the dialog when there is no activity or the activity is closing, since a dialog
        // needs a live window.
        if(_activity != null && !_activity.isFinishing()){
            new AlertDialog.Builder(_activity)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.no_internet_title)
            .setMessage(R.string.no_internet_msg)
            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                // Empty handler: the neutral button only dismisses the dialog.
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
        }
    }

    /**
     * The platform requires the CHANGE_WIFI_STATE permission for this call.
     */
    public static void setWifiEnabled(boolean enabled){
    	 WifiManager wifiManager = (WifiManager) InphoshopApplication.getContext()
    	            .getSystemService(Context.WIFI_SERVICE);
    	 wifiManager.setWifiEnabled(enabled);
    }
}
