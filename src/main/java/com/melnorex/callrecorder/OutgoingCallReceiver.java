/*
 * Fills public statics with details of an outgoing call. It stores the dialed number from
 * EXTRA_PHONE_NUMBER, the matching contact's display name from ContactsContract.PhoneLookup, and
 * the type "OUTGOING"; Main resets these statics to empty strings.
 */
package com.melnorex.callrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

public class OutgoingCallReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "TAG";
	String Displayname;
	public static String outgoingNumber;
	public static String activityRuning = "activityruning";
	public static String callerName;
	int modemulti;
	public static String CallTypeStatus;
	Context ctx;
	Intent intent25;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME };
		String outgoingCall = intent
				.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

		// A broadcast without the number extra leaves outgoingCall null, and toString() throws
		// here.
		outgoingNumber = outgoingCall.toString();
		Log.d(LOG_TAG, "outgoing call broadcast receiver");
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(outgoingCall));

		Cursor cursor = ctx.getContentResolver().query(contactUri, projection,
				null, null, null);

		// Only the first match's name is used. When no contact matches, callerName keeps whatever
		// value it held before.
		if (cursor.moveToNext()) {
			Displayname = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			callerName = Displayname.toString();
			Log.e("Display name", Displayname.toString());
		}
		cursor.close();
		CallTypeStatus = "OUTGOING";

		disconnectcall.newcall = false;
	}

}
