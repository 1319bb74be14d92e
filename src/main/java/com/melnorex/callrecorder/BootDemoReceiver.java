/*
 * On boot completion, stops the disconnectcall service and sets four of its static call-state
 * flags to false, so no flag value from before the reboot is left set.
 */
package com.melnorex.callrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class BootDemoReceiver extends BroadcastReceiver {
    int modemulti;
    CustomPhoneStateListener mPhoneStateListner;
    public static String mypref31="mysharedpreferences31";
    TelephonyManager tm;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            context.stopService(new Intent(context, disconnectcall.class));

            Log.d("Debug","in bootdemorecevier class");


            // These flags are static fields, so they live in the process rather than in the
            // service, and stopping the service does not reset them.
            disconnectcall.newcall=false;
            disconnectcall.offhookCall=false;
            disconnectcall.disconnect=false;
            disconnectcall.fromIncoming=false;


        }
    }

}
