/*
 * Static helpers that format the current time or a seconds timestamp as text, check for an active
 * network connection, and rearrange a string by reversing its first nine characters. The time and
 * network helpers catch any exception and return null, 0 or false.
 */
package com.melnorex.callrecorder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CommonUtils {
	/**
	 * Scratch fields for getkey, cleared at its start; being static, they hold the parts from the
	 * last call.
	 */
	private static String encodedstring = "";
	private static String message = "";
	
	public static String getTimeandDate(String time)
	{
		String date = null;
		try {
			// The input is seconds as decimal text; "90" becomes 90000 ms. Non-numeric text is
			// caught and null is returned.
			long timeStamp=Long.parseLong(time)*1000;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timeStamp);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
			date= simpleDateFormat.format(cal.getTime());
		} catch (Exception exception) {
			Log.e("CommonUtils", "exception" + exception);
		}
		
		return date;
	}
	public static long getCurrentTimeInMillsecond()
	{
		// Returns 0 only if Calendar throws.
		long timeStamp = 0;
		try {
			Calendar cal = Calendar.getInstance();
			timeStamp=cal.getTimeInMillis();
			} catch (Exception exception) {
			Log.e("CommonUtils", "exception" + exception);
		}
		
		return timeStamp;
	}
	
	public static String getCurrentTime() {
		String date = null;
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
			date= simpleDateFormat.format(cal.getTime());
		} catch (Exception exception) {
			Log.e("CommonUtils", "exception" + exception);
		}
		
		return date;
	}
	public static String getCurrentTime1() {
		String date = null;
		try {
			Calendar cal = Calendar.getInstance();
			// Same as getCurrentTime but with underscores in place of every space, dash and colon.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss");
			date= simpleDateFormat.format(cal.getTime());
		} catch (Exception exception) {
			Log.e("CommonUtils", "exception" + exception);
		}
		
		return date;
	}
	
	public static boolean isNetworkAvailable(Context context) {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			// True only when an active network exists and is connected; a missing service or an
			// exception gives false.
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return false;
	}


	public static String getkey(String batteryPIN){
		encodedstring="";
		message="";
		message=batteryPIN.substring(0, 9);
		encodedstring=batteryPIN.substring(9);
		StringBuilder stringbuilder = new StringBuilder(message);
		String reverse=stringbuilder.reverse().toString();
		// "ABCDEFGHIJKL" gives "JKL" followed by the reversed "IHGFEDCBA", i.e. "JKLIHGFEDCBA".
		// Input shorter than 9 characters throws StringIndexOutOfBoundsException.
		String finalString=encodedstring+reverse;
    

		return finalString;
	}

}
