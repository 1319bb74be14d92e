/*
 * Watches call state for the length of one call on a background thread, launches RecordingScreen
 * while the call is up, and on hang-up files the recordings another service made into the app's
 * database. On ringing it keeps the caller's number. On off-hook it resolves a display name, then
 * either starts RecordingScreen with the number, call type and name, or stops itself if no call is
 * in progress. On idle it stops Startvoice, reads the newest call-log row since just before this
 * service started, inserts a database row for each recorded file, renames each file from the
 * call's number and date, updates the stored name and path, sends a broadcast and stops. Static
 * flags such as newcall, offhookCall and fromIncoming are shared with other classes and reset in
 * onDestroy.
 */
package com.melnorex.callrecorder;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class disconnectcall extends Service 
{
	/**
	 * Set on ringing or off-hook. The idle branch does its work only when this is true, so an idle
	 * report that arrives before either of those states does nothing.
	 */
	boolean visited=false;
	/**
	 * Lower bound for the call-log query, set to 1.5 s before creation. A service created at
	 * 100000 ms queries rows dated after 98500.
	 */
	long time=0;
	private TelephonyManager tm = null;
	Context context;
	CallSummary callSummary;
	int count = 0;
	/**
	 * Stays "abc" until a ringing callback stores a real number. Off-hook treats a value that is
	 * still "abc" as an outgoing call, then replaces it with the dialled number.
	 */
	String incomingNum = "abc";
	long durationFile=0;
	public static boolean disconnect = false;
	/**
	 * After assignment this is the same list object as Startvoice.filesPath, not a copy.
	 */
	ArrayList<String> newFiles = new ArrayList<String>();
	DataInputStream dis;
	BufferedOutputStream bos;
	ArrayList<String> recordingTime=new ArrayList<String>();
	FileInputStream fis = null;
	FileOutputStream fos = null;
	/**
	 * Marks a second call that rang while offhookCall was set. Off-hook handling is skipped, and
	 * the idle step shows a toast instead of writing rows.
	 */
	static boolean newcall=false;

	String number, type, callDate, Duration;
	String Complete_Path;
	static String dir;
	Date callDayTime;
	static String filenamechange;
	static long timestampnew;
	/**
	 * Whole seconds from Startvoice.timestamp until idle processing; stored as that call's
	 * recording length.
	 */
	int timestampLast;
	long timestamp1;
	long timestamp2;
	String Displayname="No Name";

	ArrayList<Long> timelist=new ArrayList<Long>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() 
	{
		callSummary=new CallSummary();
         // Computed before the listener is registered, so every call-log row written after
         // registration falls inside the window.
         time=System.currentTimeMillis()-1500;
		super.onCreate();
		disconnect = true;
		tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Callbacks from here on are queued onto the callStates looper, not delivered on the main
		// thread.
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() 
	{
		newcall=false;
		disconnect = false;
		offhookCall=false;
		if (tm != null) 
		{
			tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
		// Lets already-queued call-state callbacks finish, then ends the thread;
		// listen(LISTEN_NONE) above stops new ones.
		callStates.quitSafely();
		Log.e("Debug", this.getClass().getSimpleName() + " On Destroy");
		super.onDestroy();
	}

	/**
	 * True only while the audio mode is MODE_IN_CALL. Off-hook uses this to tell a live call from
	 * one that has already ended.
	 */
	public static boolean isCallActive(Context context)
	{
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (manager.getMode()==AudioManager.MODE_IN_CALL)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Scans running services for Startvoice. It reads the context field, which is null until the
	 * first call-state callback sets it, so it must be called only from within a callback.
	 */
	public boolean isMyServiceRunning() 
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
			if (Startvoice.class.getName().equals(service.service.getClassName())) 
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Call-state callbacks run on this thread, so the waits below never hold up the service's
	 * main thread, where OutgoingCallReceiver fills in the dialled number meanwhile.
	 */
	private final HandlerThread callStates = new HandlerThread("callStates");
	{
		// Instance initializers run in text order, so the thread is started before mPhoneListener
		// below asks it for its looper.
		callStates.start();
	}

	/**
	 * The Executor posts each callback to a Handler on callStates, so state changes are handled
	 * one at a time in arrival order.
	 */
	private PhoneStateListener mPhoneListener = new PhoneStateListener(new Handler(callStates.getLooper())::post){
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			context=getApplicationContext();
			switch(state)
			{

				//INCOMING CALL 
			case TelephonyManager.CALL_STATE_RINGING:
				Log.d("Ringing","Phone is Ringing");
				incomingNum = incomingNumber.toString();
				fromIncoming=true;
				visited=true;
				// A ring while a screen is already shown for a call means a second call, which the
				// off-hook and idle branches then leave alone.
				if(offhookCall) {
					newcall=true;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Runs on the callStates thread, so the 8 s sleep below delays every later state
				// change, but not the main thread.
				timestamp2 = System.currentTimeMillis();
				try {
					if(!newcall){
						// Any call summary still active from an earlier call is finished before
						// this call is handled.
						if(CallSummary.active){
							callSummary.finish();
						}
						Log.d("DEBUG", "OFFHOOK");
						visited=true;
					
						// outgoing call: wait before reading the dialled number
						if (incomingNum.equalsIgnoreCase("abc")) 
						{
							try {
								Thread.sleep(8000);
								Log.d("Debug", "into thread");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// Still "abc" after the wait means outgoing, so the name comes from
						// OutgoingCallReceiver. Otherwise the contacts PhoneLookup filter is
						// queried, and only the first match's name is used. With no match,
						// Displayname keeps its earlier value, starting as "No Name".
						if (incomingNum.equalsIgnoreCase("abc")) 
						{
							Displayname = OutgoingCallReceiver.callerName;
						} else 
						{
							String[] projection = new String[] {
									ContactsContract.PhoneLookup.DISPLAY_NAME };
							Uri contactUri = Uri.withAppendedPath(
									ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNum));
							Cursor cursor = context.getContentResolver().query(
									contactUri, projection, null, null, null);
							if (cursor.moveToNext()) {
								Displayname = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
							}
							cursor.close();
						}
						
						Log.d("IncomingBroadcastReceiver: onReceive: ", "flag1");
						Log.d("Offhook", "Phone is offhook");
						Intent intentScr = new Intent();
						intentScr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        intentScr.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        intentScr.setComponent(new ComponentName("com.melnorex.callrecorder",
				                "com.melnorex.callrecorder.RecordingScreen"));
						if (incomingNum.equalsIgnoreCase("abc")) 
						{
							
							incomingNum = OutgoingCallReceiver.outgoingNumber;

							// With no number from OutgoingCallReceiver, the number passed with
							// this callback is used instead.
							if(incomingNum==null)
							{
								incomingNum = incomingNumber;
								Log.e("Debug", "incomingNum....... : " + incomingNum);
							}
							intentScr.putExtra("phone_number", incomingNum);
							String callTypeStatus = OutgoingCallReceiver.CallTypeStatus;
							Log.e("Debug", "calltype status   "
									+ callTypeStatus);
							// A missing call type from the receiver defaults to OUTGOING.
							if (callTypeStatus == null) 
							{
								callTypeStatus = "OUTGOING";
							}
							intentScr.putExtra("callType", callTypeStatus);
						} 
						else 
						{
							intentScr.putExtra("phone_number", incomingNum);				
							intentScr.putExtra("callType", "INCOMING");
							Log.d("Offhook", "in coming state");
						}
						
						intentScr.putExtra("displayname",Displayname);
						// Resets RecordingScreen's static state before a new screen is shown.
						RecordingScreen.isclicked1 = false;
						RecordingScreen.i = 0;
						Log.e("Debug", "Tomas  " + Displayname);
						
						String devicename=Build.MANUFACTURER;
						Log.e("Debug", "Device name "+devicename);
						// On LG devices the screen is always launched. Elsewhere it is launched
						// only when no task has RecordingScreen on top and the audio mode shows a
						// live call; otherwise the call is taken as over and the service stops.
						if(devicename.contains("LG")){
							context.startActivity(intentScr);
							offhookCall=true;
						}
						else if((!isActivityRunning())  && isCallActive(disconnectcall.this))
						{
							Log.e("Debug", "is call active");
							context.startActivity(intentScr);
							offhookCall=true;
						}
						else
						{
							Log.e("Debug", "call ended");
							stopSelf();
						}
						// Cleared so the next outgoing call can't reuse this name.
						OutgoingCallReceiver.callerName="";
					}
					else
					{
						Log.e("Debug", "second call else condtion");
						newFiles=Startvoice.filesPath;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Cleared after off-hook whatever branch ran, including after an exception.
				fromIncoming = false;
				break;
		case TelephonyManager.CALL_STATE_IDLE: 
			timestampnew=System.currentTimeMillis();
			fromIncoming = false;

		 // Startvoice is stopped only if the running-services list shows it.
		 if(isMyServiceRunning())
		 {
			 context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), Startvoice.class));
		 }  
		
			Log.d("Debug", "in  idle");

		if(visited)
			{
				
				DatabaseUserClass dbuser = new DatabaseUserClass(getApplicationContext());
				
				try
				{

					ContentResolver cr = getApplicationContext().getContentResolver();

					Thread.sleep(500);
					// Takes call-log rows dated after time, newest first.
					Cursor cur = cr.query(
							CallLog.Calls.CONTENT_URI,null, CallLog.Calls.DATE +" > "+time
							,null, CallLog.Calls.DATE + " DESC");
					
					// With no row in the window, the whole log is queried after 300 ms and its
					// newest row is used. An empty log makes the reads below throw; the catch logs
					// it, no broadcast is sent, and the service still stops.
					if(cur.moveToFirst()==false)
					{
						Log.d("Debug","in idle state cursor was empty breaking");
						
						Thread.sleep(300);
						cur.close();
						cur = cr
								.query(CallLog
										.Calls
										.CONTENT_URI,
										null,
										null,
										null,
										CallLog.Calls.DATE
										+ " DESC");
						
                         Log.e("Debug",",,,,,,,,,,,,,,,,,,,EMPTY BREAKING CURSOR"+cur);
						
						cur.moveToFirst();
							
					}

					String callerName;
					
					while (true)
					{
						
						int nameColumn = cur.getColumnIndex(CallLog.Calls.CACHED_NAME);
						int numberColumn = cur.getColumnIndex(CallLog.Calls.NUMBER);
						int typeColumn = cur.getColumnIndex(CallLog.Calls.TYPE);
						int durationcolumn = cur.getColumnIndex(CallLog.Calls.DURATION);
						int date = cur.getColumnIndex(CallLog.Calls.DATE);
	 
						 callerName = cur.getString(nameColumn);
						timestamp1 = System.currentTimeMillis();

						long recordStart=Startvoice.timestamp;
						Log.e("Debug", "start voice timestamp="+recordStart);
						// Example: Startvoice.timestamp 1000000 and now 1045500 give 45, appended
						// as "45". Audioduration is read by the same index as FileTags, so the
						// appended value lines up with the last file.
						timestampLast = (int) ((timestamp1-recordStart)/1000);
						
						Startvoice.recordDuration.add(timestampLast+"");
						newFiles = Startvoice.filesPath;
						recordingTime = Startvoice.recordDuration;
						
						String[] FileTags = newFiles.toArray(new String[newFiles.size()]);
						String[] Audioduration = recordingTime.toArray(new String[recordingTime.size()]);
						
						number = cur.getString(numberColumn);
						type = cur.getString(typeColumn);
						
						callDate = cur.getString(date);
						// The call log's DATE column is epoch milliseconds.
						callDayTime = new Date(Long.valueOf(callDate));
						 Duration = cur.getString(durationcolumn);
	
						long time_stamp = cur.getLong(cur
								.getColumnIndex(CallLog.Calls.DATE));
						timelist.add(time_stamp);
						Log.d("Debug", "Number " + number);
						Log.d("Debug", "type " + type);
						Log.d("Debug", "duration " + Duration);
						Log.d("Debug", "time_stamp " + time_stamp);
						Log.d("Debug", "miliseconds " + callDate);
						try {
							// dir is static, so a type other than the three handled keeps the
							// previous call's value. Only a null or empty dir becomes "NA".
							int dircode = Integer.parseInt(type);
							switch (dircode) {
							case CallLog.Calls.OUTGOING_TYPE:
								dir = "OUTGOING";
								break;
							case CallLog.Calls.INCOMING_TYPE:
								dir = "INCOMING";
								break;
							case CallLog.Calls.MISSED_TYPE:
								dir = "MISSED";
								break;
							}
	
						}
						 catch (NumberFormatException ex)
						{
							Log.d("Debug", "exception in format" + ex);
						}
	
						if (dir == null || dir.length() == 0) 
						{
							dir="NA";
						}
	
						Log.d("Debug", "Number " + number);
						Log.d("Debug", "Direction " + dir);
						Log.d("Debug", " duration " + Duration + " seconds");
						for (int l = 0; l < FileTags.length; l++) 
						{
							// Rows whose duration is "0" get no database rows and no renames.
							if( ! Duration.equalsIgnoreCase("0"))
							{
								if(!newcall){
									
								Complete_Path=getRecordingPath()+"/"+FileTags[l];
								
								dbuser.insert(callerName, number, dir,callDayTime, Audioduration[l], FileTags[l],callDate,Complete_Path);
								
								String renameFile = FileTags[l].toString();
								
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"EEE, dd MMM yyyy HH:mm:ss");
								
								String timefile = dateFormat.format(callDayTime).toString();
								
								String timefiletwo = timefile.replaceAll(" ", "_");
								
								// The new name is the file's index, the number, and the
								// locale-formatted date with spaces, colons and commas turned into
								// underscores, plus ".mp3". A comma then a space gives two
								// underscores. With index 1 and number 123 the name starts
								// "1_123_".
								filenamechange = l+"_" + number.toString() + "_"+ timefiletwo.replaceAll(":", "_").toString().replace(",", "_")+ ".mp3";

								File from = new File(
										getRecordingPath() + "/",
										renameFile);
								
								File to = new File(
										getRecordingPath() + "/",
										filenamechange);
								
								// A failed rename keeps the recorded name, so the rows below keep
								// pointing at the file.
								boolean result = from.renameTo(to);	
								if (!result)
									filenamechange = renameFile;
								
								SqliteHelperClass db = new SqliteHelperClass(
										getApplicationContext());
								SQLiteDatabase database = db
										.getWritableDatabase();
								
								// point the stored file name and path at the renamed recording
								ContentValues values = new ContentValues();
								
								// The first update renames the File column in rows holding the old
								// name. The second still carries that File value, adds the new
								// path, and matches rows by the old full path, which the first
								// update left unchanged.
								values.put("File", filenamechange);
								String selection = "File=?";

								String[] selectionArgs = { renameFile };

								int count = database.update(
										"record",
										values,
										selection,
										selectionArgs);
								
								values.put("path", getRecordingPath()+"/"+filenamechange);
								
								 selection = "path=?";

								String[] selectionArgs1 ={Complete_Path};

								count = database.update(
										"record",
										values,
										selection,
										selectionArgs1);
								
								database.close();
								}
								else
								{
									Log.e("Debug", "second call else condtion");
									Toast.makeText(getApplicationContext(), "two calls available",Toast.LENGTH_SHORT).show();
								}
							
							}
						}
						// A call's recordings, one or several, are tied only to the newest row;
						// with none, each later row is processed until the cursor runs out.
						if(FileTags.length>=1){
							// The loop moves on to older rows only when there are no files, so one
							// pass handles the whole recording set.
							break;
						}
						if(!cur.moveToNext()){
							break;
						}
					
					}
					timestamp1=System.currentTimeMillis();
					
					Intent intent1 = new Intent();
						intent1.setAction("com.melnorex.callrecorder.RecordingScreen");
						Log.e("Debug", "broadcast fire for finish");
			        // Ordered broadcast with the RecordingScreen action and no required
			        // permission, sent only after the rows and renames above.
			        context.sendOrderedBroadcast(intent1, null);
					
					cur.close();

				} catch (Exception e) {
					Log.d("Debug", "exception thrown in cursor outgoing call " + e);
				}

				// Reached even after an exception, so each idle with visited set ends the service.
				stopSelf();
			}
			break;
			default:
				Log.d("Debug", "ADVANCEDSNF Unknown phone state=" + state);
			}
		}
};
	
	
	/**
	 * True only when some task's top activity string equals RecordingScreen's component string,
	 * ignoring case.
	 */
	public boolean isActivityRunning()
	{									
		boolean flag=false;
		 List< ActivityManager.RunningTaskInfo > taskInfo = ( (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
		  
		  for(int i=0;i<taskInfo.size();i++){
			  if(taskInfo.get(i).topActivity.toString().equalsIgnoreCase("ComponentInfo{com.melnorex.callrecorder/com.melnorex.callrecorder.RecordingScreen}")){
				  flag=true;
				  break;
				  
			  }
		  
		    }
		return flag;
	}

	
	/**
	 * Reads "path" from the mylocation preferences, falling back to a Recording folder under
	 * external storage. Both the old and the new file names are resolved against this one folder.
	 */
	public String getRecordingPath(){
         SharedPreferences sharedpreferences = getSharedPreferences(myprefLocation, Context.MODE_MULTI_PROCESS);
         String defaultPath=Environment.getExternalStorageDirectory().toString()+"/Recording";
         String path=sharedpreferences.getString("path",defaultPath);
         return path;
	}
	
	
	/**
	 * Set true by ringing, cleared by off-hook and idle.
	 */
	static boolean fromIncoming = false;
	public static int calls = 0;
	/**
	 * Set once RecordingScreen is launched for a call; a ring while it is set marks newcall.
	 */
	static boolean offhookCall=false;
	public static String myprefLocation = "mylocation";
	public static String mypref31 = "mysharedpreferences31";
	public static String myprefs32 = "mysharedpreferences32";
	public static boolean LG=false;
	 /**
	  * Returns "promptCall" from the mysharedpreferences32 store, "offcall" when unset.
	  */
	 public String getPrompt(){
		 SharedPreferences prefs =getSharedPreferences(myprefs32, Context.MODE_MULTI_PROCESS);
			String prompt=prefs.getString("promptCall","offcall");
         return prompt;
	}
 
}
