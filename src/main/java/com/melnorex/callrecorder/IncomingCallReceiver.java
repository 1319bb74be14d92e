/*
 * Replaces the single static CustomPhoneStateListener with one built from each new broadcast
 * intent, so call-state changes reach only the newest listener. Before that it raises the thread
 * priority and resets the lists held statically in Startvoice.
 */
package com.melnorex.callrecorder;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class IncomingCallReceiver extends BroadcastReceiver {

	String name;
	String number;
	String cacheNumber;
	long duration;
	long datetime;
	int callType;
	Context context;
	int android_high_priority = -19;
	/** The listener the last broadcast registered; the next one replaces it. */
	static CustomPhoneStateListener listener;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// -19 is the value of THREAD_PRIORITY_URGENT_AUDIO.
		android.os.Process
				.setThreadPriority(android_high_priority);
		this.context = context;
		// Both lists are replaced with new, empty ones on every broadcast, even when no listener
		// is registered below.
		Startvoice.recordDuration = new ArrayList<String>();
		Startvoice.filesPath = new ArrayList<String>();

		// While RecordingScreen is the top activity of any task, no listener is registered;
		// otherwise every broadcast registers a new listener in place of the previous one.
		if (!isActivityRunning()) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// Unregistering the old listener first keeps two listeners from handling the same
			// state change.
			if (listener != null)
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			listener = new CustomPhoneStateListener(context, intent);
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * The context field must already be set by onReceive.
	 */
	public boolean isActivityRunning() {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);

		boolean activityRunning = false;

		for (int i = 0; i < tasks.size(); i++) {
			if (tasks
					.get(i)
					.topActivity
					.toString()
					.equalsIgnoreCase(
							"ComponentInfo{com.melnorex.callrecorder/com.melnorex.callrecorder.RecordingScreen}")) {
				activityRunning = true;
				break;
			}

		}
		return activityRunning;
	}


}
