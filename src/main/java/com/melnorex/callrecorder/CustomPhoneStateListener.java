/*
 * On every call-state change, reads "key" from the mysharedpreferences31 preferences. When it is
 * "unlock" (also the default) and disconnectcall.disconnect is false, it starts the disconnectcall
 * service and clears disconnectcall.offhookCall.
 */
package com.melnorex.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.util.Log;

public class CustomPhoneStateListener extends PhoneStateListener {

	static boolean condition = false;
	Context context;
	Intent intent;
	/**
	 * Never assigned, so 0, the private mode, is passed when opening preferences.
	 */
	int Multimode;
	public static String mypref31 = "mysharedpreferences31",
			my_prefsfile = "my_prefsfile";
	int android_high_priority = -19;

	public CustomPhoneStateListener(Context contextV, Intent intentV) {
		context = contextV;
		intent = intentV;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);


		SharedPreferences spref = context.getSharedPreferences(mypref31, Multimode);
		String call = spref.getString("key", "unlock");
		if (call.equalsIgnoreCase("unlock") && !disconnectcall.disconnect) {
			Log.e("Debug", "in Custom phone state Listener");
			context.startService(new Intent(context, disconnectcall.class));
			disconnectcall.offhookCall = false;
		}
	}

}
