/*
 * Runs the screen shown during a phone call, which decides at launch from shared preferences
 * whether to start the Startvoice recording service and offers buttons to toggle recording, mute,
 * speaker, end the call, open the dialpad, pick a contact or write an SMS. Display fills in the
 * recordings folder size, caller photo, name and call direction, and starts a thread that
 * refreshes an estimated recording size once a second. A broadcast with the screen's own action
 * ends the session: the receiver renames the recording to include the number and time, updates its
 * row in the record table, opens CallSummary, stops the service, finishes and releases the wake
 * lock. A full wake lock is taken in onCreate and released either there or in onPause when no call
 * is active.
 */
package com.melnorex.callrecorder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RecordingScreen extends Activity implements View.OnClickListener {
	private ProgressDialog progressDialog;
	/**
	 * Shared across instances; each stop or recording toggle-off appends the record chronometer's
	 * current text, such as "01:23".
	 */
	public static ArrayList<String> fileDuration = new ArrayList<String>();
	public static String mypref31 = "mysharedpreferences31";
	public static String mypref30 = "mysharedpreferences30";
	public static String myprefs32 = "mysharedpreferences32";
	public static String myprefs41 = "mysharedpreferences41";
	public static String myprefs42 = "mysharedpreferences42";
	Button stop, start, mute, hide, Speaker, keypad, contacts, sms;
	static Chronometer callDuration;
	TextView RecordingSpace, ContactName, fileSize, phone_number;
	Chronometer recordDuration;
	boolean isClicked = true;
	/**
	 * Static flag for whether recording counts as on; it starts true and the receiver sets it back
	 * to true after each call.
	 */
	static boolean isclicked1 = true;
	boolean isclicked2 = true, isclicked3 = true,
			isclicked4 = true, isclicked5 = true, isclicked6 = true,
			isclicked7 = true;
	ImageView img;
	static String defaultPath;
	public static String myprefLocation = "mylocation";
	ProgressBar _bar;
	long sizeInMb, sizeInBytes;
	public Bitmap defaultPhoto;
	ImageView photo;
	/**
	 * Set in seconds when auto-record starts, and in milliseconds when the start button turns
	 * recording on.
	 */
	static long timestamp;
	public MediaPlayer mediaPlayer;
	/**
	 * timestamp2 is taken in onCreate and timestamp1 in the receiver; their difference in
	 * milliseconds is passed to CallSummary as "duration".
	 */
	long timestamp1, timestamp2;
	ToneGenerator mToneGenerator;
	Cursor cursor;
	boolean muteAudio;
	DataManipulation data;
	public DialogActivity dialogAct;
	boolean speakerON = false;
	boolean On = true;
	String num;
	String id, duration;
	String DisplayName = "No Name";
	int type;
	public TelephonyManager teManager;
	String TAG = "tag";
	Context context;
	PowerManager.WakeLock wl;
	DatabaseUserClass dbuser;
	TextView t1, t2, t3;
	/**
	 * Static; set to 1 when the user turns recording off with the start button, and no line in
	 * this class sets it back.
	 */
	static int i = 0;
	String callType = "";
	int hour = 0, minute = 0;
	ContentObserver smsCapture;
	/**
	 * Running total that folderSize adds file lengths into across its recursive calls.
	 */
	long length = 0;
	int REQUEST_CODE = 1;
	/**
	 * Size-refresh thread started by Display and interrupted in onDestroy.
	 */
	Thread countDown;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launch path reads the caller's number, name and call type from the intent extras,
		// binds the views through init, then picks at most one way to start recording before
		// registering the end-of-call receiver.
		super.onCreate(savedInstanceState);

		// getPrompt and onCreate fall back to "oncall" when unset, while Display falls back to
		// "offcall" for the same key. With no stored value, this check does not send the task to
		// the back.
		if (getPrompt().equalsIgnoreCase("offcall")) {
			moveTaskToBack(true);
		}

		// A window feature has to be requested before setContentView adds content, so this
		// precedes the layout call below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = 1.0F;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
		// Not reference-counted: acquiring it again on a pause still takes one release.
		wl.setReferenceCounted(false);
		wl.acquire();
		getWindow().setAttributes(params);

		setContentView(R.layout.recordingscreen2);
		timestamp2 = System.currentTimeMillis();

		data = new DataManipulation(this);
		dialogAct = new DialogActivity();
		context = getBaseContext();
		dbuser = new DatabaseUserClass(context);
		// Any of these extras may be absent and come back null; Display and the unknown-caller
		// check both allow for a null name.
		num = getIntent().getStringExtra("phone_number");
		DisplayName = getIntent().getStringExtra("displayname");
		callType = getIntent().getStringExtra("callType");
		Log.e("Debug", "Caller Number : " + num);
		init();
		defaultPath = Environment.getExternalStorageDirectory().toString()
				+ "/Recording";
		// The call timer counts from screen creation, independent of the record timer.
		callDuration.setBase(SystemClock.elapsedRealtime());
		callDuration.start();
		// Unlike Display, which defaults "auto" to off, this read defaults it to "autorecordon",
		// so with nothing stored the call is recorded.
		String autorecord = getSharedPreferences(mypref30,
				Context.MODE_MULTI_PROCESS).getString("auto", "autorecordon");
		String prompt = getSharedPreferences(myprefs32, Context.MODE_MULTI_PROCESS)
				.getString("promptCall", "oncall");
		String unknown = getSharedPreferences(myprefs41, Context.MODE_MULTI_PROCESS)
				.getString("unknown", "unknownoff");
		String autoList = getSharedPreferences(myprefs42,
				Context.MODE_MULTI_PROCESS).getString("autolist", "autolistoff");
		Log.d("Debug", autoList);

		// The branches are checked in order and only the first match runs: auto-record, then the
		// prompt dialog, then the per-number auto list, then unknown callers.
		if (autorecord.equalsIgnoreCase("autorecordon")) {

			// Stopping before starting makes the service begin a fresh session even if an earlier
			// one was still running.
			context.stopService(new Intent(getApplicationContext(),
					Startvoice.class));
			context.startService(new Intent(getApplicationContext(),
					Startvoice.class));
			Log.e("Debug", "StartService autorecordon");
			recordDuration.start();
			start.setBackgroundResource(R.drawable.start_over);
			isclicked1 = true;
			timestamp = System.currentTimeMillis() / 1000;
		} else if (prompt.equalsIgnoreCase("onCall")) {

			Toast.makeText(getApplicationContext(),
					"Do you want to record this call", Toast.LENGTH_LONG)
					.show();
			// DialogActivity asks whether to record; onActivityResult starts the record timer only
			// when it returns result code 2.
			Intent myintent = new Intent(RecordingScreen.this,
					DialogActivity.class);
			startActivityForResult(myintent, 2);
		} else if (autoList.equalsIgnoreCase("autoliston")) {
			data.open();
			// A non-empty cursor means this number is on the stored auto-record list.
			Cursor cursor = data.getautoRecordNumber(num);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					context.stopService(new Intent(getApplicationContext(),
							Startvoice.class));
					context.startService(new Intent(getApplicationContext(),
							Startvoice.class));
					recordDuration.start();
					start.setBackgroundResource(R.drawable.start_over);
					isclicked1 = true;
				}
				cursor.close();
			}
			data.close();
		} else if (unknown.equalsIgnoreCase("unknownon")
				&& (DisplayName == null || DisplayName
						.equalsIgnoreCase("No Name") || DisplayName
							.equalsIgnoreCase(""))) {
			// Reached only when unknown-caller recording is on and the name is null, empty or "No
			// Name", case-insensitively.
			context.stopService(new Intent(getApplicationContext(),
					Startvoice.class));
			context.startService(new Intent(getApplicationContext(),
					Startvoice.class));
			Log.e("Debug", "StartService unknownon");
			recordDuration.start();
			start.setBackgroundResource(R.drawable.start_over);
			isclicked1 = true;
		}

		// The receiver listens for this app's own action string; on API 33 and later it has to be
		// registered as not exported.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melnorex.callrecorder.RecordingScreen");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 2 restarts the record timer from zero; RESULT_OK and RESULT_CANCELED,
		// such as from the contact picker, change nothing.
		if (resultCode == 2) {
			recordDuration.setBase(SystemClock.elapsedRealtime());
			recordDuration.start();
			isclicked1 = true;
		}

	}

	@Override
	public void finish() {
		try {
			// finish can run twice, from onPause and from the receiver, and a second unregister
			// throws, which this catch absorbs.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		super.finish();
	}

	private void init() {
		// Binds every view and routes all eight buttons to onClick; Display needs these fields
		// set, so it runs last.
		stop = (Button) findViewById(R.id.stop);
		start = (Button) findViewById(R.id.start);
		mute = (Button) findViewById(R.id.mute);
		hide = (Button) findViewById(R.id.hide);
		Speaker = (Button) findViewById(R.id.speaker);
		keypad = (Button) findViewById(R.id.keypad);
		contacts = (Button) findViewById(R.id.contacts);
		sms = (Button) findViewById(R.id.Sms);
		RecordingSpace = (TextView) findViewById(R.id.RecordingSpace);
		callDuration = (Chronometer) findViewById(R.id.callDuration);
		recordDuration = (Chronometer) findViewById(R.id.rcdduration);
		ContactName = (TextView) findViewById(R.id.ContactName);
		fileSize = (TextView) findViewById(R.id.filesize);
		phone_number = (TextView) findViewById(R.id.contactNumber);
		img = (ImageView) findViewById(R.id.callType);
		_bar = (ProgressBar) findViewById(R.id.vertical_progressbar);
		_bar.setBackgroundColor(Color.TRANSPARENT);
		photo = (ImageView) findViewById(R.id.callerphoto);
		t1 = (TextView) findViewById(R.id.tv1);
		t2 = (TextView) findViewById(R.id.tv2);
		t3 = (TextView) findViewById(R.id.tv3);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		Typeface tf1 = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Thin.ttf");
		t1.setTypeface(tf);
		t2.setTypeface(tf);
		t3.setTypeface(tf);
		callDuration.setTypeface(tf1);
		recordDuration.setTypeface(tf1);
		fileSize.setTypeface(tf1);
		stop.setOnClickListener(this);
		start.setOnClickListener(this);
		mute.setOnClickListener(this);
		hide.setOnClickListener(this);
		Speaker.setOnClickListener(this);
		keypad.setOnClickListener(this);
		contacts.setOnClickListener(this);
		sms.setOnClickListener(this);
		Display();

	}

	public boolean isMyServiceRunning() {
		// Compares the class name of each running service that ActivityManager reports with
		// Startvoice's class name.
		ActivityManager manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (Startvoice.class.getName()
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void Display() {
		// The flags are read with the same keys as onCreate but different defaults, so the record
		// timer starts here only when all three are explicitly stored.
		SharedPreferences autoRecordPrefs = getSharedPreferences(mypref30,
				Context.MODE_MULTI_PROCESS);
		String autorecord = autoRecordPrefs.getString("auto", "autorecordoff");
		SharedPreferences promptPrefs = getSharedPreferences(myprefs32,
				Context.MODE_MULTI_PROCESS);
		String prompt = promptPrefs.getString("promptCall", "offcall");
		SharedPreferences unknownPrefs = getSharedPreferences(myprefs41,
				Context.MODE_MULTI_PROCESS);
		String unknown = unknownPrefs.getString("unknown", "unknownoff");
		if (autorecord.equalsIgnoreCase("autorecordon")
				&& prompt.equalsIgnoreCase("offcall")
				&& unknown.equalsIgnoreCase("unknownon")) {

			recordDuration.start();
			start.setBackgroundResource(R.drawable.start_over);
		} else
			Log.e("Debug", "Recording off");

		try {
			// Free space is block size times available blocks, divided by 1048576 to get
			// megabytes.
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			float megAvailable = ((float) stat.getBlockSize() * (float) stat
					.getAvailableBlocks()) / (float) 1048576;
			File file = new File(getRecordingPath());
			float folder_size = ((float) folderSize(file))
					/ ((float) 1048576);
			System.out.println(folder_size);
			// Example: a 50 MB recordings folder with 10000 MB free gives (50 / 10000) * 100 =
			// 0.5, truncated to 0.
			int progress = (int) ((folder_size / megAvailable) * 100);
			System.out.println("Recording screen" + progress);

			// A progress of 0 is shown as 1 so the bar never looks empty while recordings exist.
			if (progress == 0) {
				_bar.setProgress(progress + 1);
			} else {
				_bar.setProgress(progress);
			}
			DecimalFormat df = new DecimalFormat("##.#");
			RecordingSpace.setText(df.format(folder_size)
					+ "MB");
			Log.e("Free sdcard space", "Available MB : " + megAvailable);
			phone_number.setText(num);
			photo.setImageBitmap(getPhoto(num));
			Log.d("Debug", callType + "**********");
			// A null, empty or "outgoing" call type shows the outgoing icon; any other value shows
			// the incoming one.
			if (callType == null || callType.equalsIgnoreCase("outgoing")
					|| callType.equalsIgnoreCase("")) {
				img.setImageResource(R.drawable.outgoing_recording_screen);
			} else {
				img.setImageResource(R.drawable.incoming_recording_screen);
			}
			if (DisplayName == null) {
				Log.e("Debug", "inside null");
				ContactName.setText("No Name");
			} else {
				Log.e("Debug", "inside null not");
				ContactName.setText(DisplayName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// This thread refreshes the size label once a second until onDestroy interrupts it.
		Runnable myRunnableThread = new CountDownRunner();
		countDown = new Thread(myRunnableThread);
		countDown.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the refresh loop; the interrupt either wakes its sleep or is seen at the next loop
		// check.
		countDown.interrupt();
		super.onDestroy();
	}

	public void doWork() {
		// The size label is a view, so the update is posted to the UI thread from the background
		// loop.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (isMyServiceRunning()) {
						// estimated size at about 1.6 KB per second of recording
						double d = (1.6 * (SystemClock.elapsedRealtime() - recordDuration
								.getBase())) / 1000;
						// Example: 600 s of recording gives 1.6 * 600000 / 1000 = 960, shown as
						// "960KB"; 700 s gives 1120, which divided by 1024 is 1.09 and shows as
						// "1.1MB".
						if (d < 1023) {
							DecimalFormat df = new DecimalFormat("##.#");
							fileSize.setText(df.format(d) + "KB");
						} else {
							d /= 1024;

							DecimalFormat df = new DecimalFormat("##.#");
							fileSize.setText(df.format(d) + "MB");
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	class CountDownRunner implements Runnable {
		public void run() {
			// An interrupt during sleep throws and clears the flag, so the catch sets it again to
			// make the loop condition end the thread.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	public float folderSize(File directory) {
		// Walks the folder recursively, adding every regular file's size into length and returning
		// that total in bytes.
		for (File file : directory.listFiles()) {
			if (file.isFile())
				length += file.length();
			else
				folderSize(file);
		}
		return length;
	}

	public Bitmap getPhoto(String phoneNumber) {
		Bitmap photo;
		try {
			// Looks the number up through PhoneLookup, takes the first matching contact id and
			// opens its photo; with no match or no photo the default avatar is decoded.
			Uri contactUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			ContentResolver cr = getApplicationContext().getContentResolver();
			Cursor cur = cr.query(contactUri, new String[] { ContactsContract.PhoneLookup._ID },
					null, null, null);

			if (cur.moveToFirst()) {
				long id = cur.getLong(cur
						.getColumnIndex(ContactsContract.PhoneLookup._ID));
				Uri photoUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, id);
				if (photoUri != null) {
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(cr, photoUri);
					if (input != null) {
						photo = BitmapFactory.decodeStream(input);
						input.close();
					} else {
						defaultPhoto = BitmapFactory.decodeResource(
								getResources(), R.drawable.defaultavatar);
						photo = defaultPhoto;
					}
				} else {
					defaultPhoto = BitmapFactory.decodeResource(getResources(),
							R.drawable.defaultavatar);
					photo = defaultPhoto;
				}
			} else {
				defaultPhoto = BitmapFactory.decodeResource(getResources(),
						R.drawable.defaultavatar);
				photo = defaultPhoto;
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure this returns whatever defaultPhoto holds from an earlier call, which
			// may be null.
			photo = defaultPhoto;
		}

		return photo;
	}

	protected void onResume() {
		Log.e("Debug", "Recording Screen onResume Called");
		// Returns the keypad, SMS and contacts buttons to their plain images, since returning from
		// those screens leaves them highlighted.
		keypad.setBackgroundResource(R.drawable.keypad);
		sms.setBackgroundResource(R.drawable.sms);
		contacts.setBackgroundResource(R.drawable.contact);
		// Refreshes the size label at once instead of waiting up to a second for the thread.
		doWork();
		super.onResume();
	}

	protected void onPause() {
		Log.d("Debug", "Recording screen Onpause called");
		// The screen closes itself on pause if the audio mode shows no call in progress, and lets
		// go of the wake lock, as the receiver it unregisters would have.
		if (!isCallActive(getApplicationContext())) {
			finish();
			wl.release();
			Log.d("Debug", "finishes on pause");
		} else {
			// While a call is still active, the wake lock is acquired again when the screen
			// pauses. It is released once in the receiver, which is enough as it is not
			// reference-counted.
			wl.acquire();
			Log.d("Debug", "wakelock resume on pause");
		}

		super.onPause();
	}

	public static boolean isCallActive(Context context) {
		AudioManager manager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The audio mode stands in for call state: only MODE_IN_CALL counts as active, so ringing
		// or VoIP modes do not.
		return manager.getMode() == AudioManager.MODE_IN_CALL;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Debug", "Finishing disconnectcall service....");
			// Handles the end of the call: stops the disconnectcall service and closes any open
			// record prompt before building the summary.
			getApplicationContext().stopService(
					new Intent(getApplicationContext(), disconnectcall.class));
			dialogAct.tryDismiss();

			// isclicked1 is cleared in this class only together with i being set to 1, so the
			// summary opens both while recording and after the user stopped it.
			if (isclicked1 || i == 1) {
				timestamp1 = System.currentTimeMillis();
				Intent intent1 = new Intent(RecordingScreen.this,
						CallSummary.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent1.putExtra("name", DisplayName);
				intent1.putExtra("duration", timestamp1 - timestamp2);
				intent1.putExtra("phonenumber", num);
				intent1.putExtra("flag", "RecordingScreen");

				// When disconnectcall has no name ready, this screen renames the raw Startvoice
				// file itself; otherwise that name is passed on as is.
				if (disconnectcall.filenamechange == null)

					try {

						Log.e("Debug", "in filenamechange in true condition");
						long milis = timestamp1;
						String raw = Startvoice.path;
						SimpleDateFormat formatter1 = new SimpleDateFormat(
								"EEE, dd MMM yyyy HH:mm:ss");
						// The pattern "EEE, dd MMM yyyy HH:mm:ss" turns into
						// "EEE__dd_MMM_yyyy_HH_mm_ss", as spaces, colons and the comma each become
						// "_", giving names like "0_<number>_EEE__dd_MMM_yyyy_HH_mm_ss.mp3".
						String timefile = formatter1.format(milis).replaceAll(" ", "_")
								.replaceAll(":", "_").replace(",", "_");
						String filenamechange = "0" + "_"
								+ num.toString() + "_" + timefile
								+ ".mp3";

						File from = new File(getRecordingPath() + "/", raw);
						File to = new File(getRecordingPath() + "/",
								filenamechange);
						// A failed rename keeps the raw name, for the row and the summary alike.
						if (!from.renameTo(to))
							filenamechange = raw;

						SqliteHelperClass sqliteHelperClass = new SqliteHelperClass(
								getApplicationContext());
						SQLiteDatabase db = sqliteHelperClass
								.getWritableDatabase();
						ContentValues cv = new ContentValues();
						cv.put("File", filenamechange);
						// Points the record table row that held the raw name at the new name, so
						// the list and the file stay matched.
						db.update("record", cv, "File=?",
								new String[] { raw });
						db.close();

						intent1.putExtra("file", filenamechange);
					} catch (Exception e) {
					}

				else {
					Log.d("Debug", "filenamchange not null");
					intent1.putExtra("file", disconnectcall.filenamechange);
				}

				RecordingScreen.this.startActivity(intent1);
			}
			isclicked1 = true;
			// The recording service is stopped after the summary is launched, so the file name
			// above is read from Startvoice before it stops.
			if (isMyServiceRunning()) {
				stopService(
						new Intent(getApplicationContext(), Startvoice.class));
			}

			// Releasing after finish is safe to repeat because the lock is not reference-counted.
			finish();
			wl.release();
			dialogAct.finish();

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop:
			// Freezes the record timer and logs its text, stops recording, then ends the call
			// through the hidden ITelephony interface.
			recordDuration.stop();
			RecordingScreen.fileDuration.add(recordDuration.getText()
					.toString());
			if (isMyServiceRunning()) {
				getApplicationContext().stopService(
						new Intent(this, Startvoice.class));

			}
			isClicked = true;

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				Log.v(TAG, "Get getTeleService...");

				// getITelephony is not public API, so it is found by reflection and made
				// accessible; LinkageError is caught too for when the interface cannot be loaded.
				Class<?> c = Class.forName(tm.getClass().getName());
				Method m = c.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				ITelephony telephonyService;
				telephonyService = (ITelephony) m.invoke(tm);
				telephonyService.endCall();

			} catch (Exception | LinkageError e) {
				e.printStackTrace();

				Log.e(TAG,
						"FATAL ERROR: could not connect to telephony subsystem");
				Log.e(TAG, "Exception object: " + e);

			}

			// A brief "Call ended..." dialog is shown and dismissed by a worker thread after 500
			// ms.
			progressDialog = ProgressDialog.show(this, "", "Call ended...");
			{

				final Thread t = new Thread() {
					@Override
					public void run() {
						try {
							sleep(500);

						} catch (Exception e) {
							Log.e("tag", e.getMessage());
						}
						progressDialog.dismiss();
					}
				};
				t.start();
			}

			break;
		case R.id.start:
			// Toggles recording: when on, it stops the timer and service and marks i so the
			// end-of-call summary still appears.
			if (isclicked1) {
				start.setBackgroundResource(R.drawable.start);
				recordDuration.stop();
				RecordingScreen.fileDuration.add(recordDuration.getText()
						.toString());
				if (isMyServiceRunning()) {
					stopService(new Intent(this, Startvoice.class));
				}
				isclicked1 = false;
				i = 1;
			} else if (!isMyServiceRunning()) {
				startService(new Intent(this, Startvoice.class));
				start.setBackgroundResource(R.drawable.start_over);
				recordDuration.setBase(SystemClock.elapsedRealtime());
				recordDuration.start();
				timestamp = System.currentTimeMillis();
				isclicked1 = true;
			}
			break;
		case R.id.mute:

			// isclicked2 is never cleared, so every press first shows mute_over; example: first
			// press mutes the mic and keeps mute_over, second press unmutes and resets to the
			// plain image.
			if (isclicked2) {
				mute.setBackgroundResource(R.drawable.mute_over);
				Speaker.setBackgroundResource(R.drawable.speaker);

			} else {
				if (!isclicked2) {
					mute.setBackgroundResource(R.drawable.mute);

				}
			}
			if (!muteAudio) {
				muteAudio = true;
			} else {
				muteAudio = false;
			}
			// On tracks microphone state: true means unmuted, so this press mutes.
			if (On) {
				((AudioManager) getSystemService(Context.AUDIO_SERVICE))
						.setMicrophoneMute(true);
				On = false;
			} else {
				((AudioManager) getSystemService(Context.AUDIO_SERVICE))
						.setMicrophoneMute(false);
				mute.setBackgroundResource(R.drawable.mute);
				On = true;
			}
			isclicked2 = true;
			break;
		case R.id.hide:
			hide.setBackgroundResource(R.drawable.hide_over);
			moveTaskToBack(true);
			isclicked3 = true;
			break;
		case R.id.speaker:
			// Same pattern as mute: speaker_over is set on every press, and the second press turns
			// the speaker off and restores the plain image.
			if (isclicked4) {
				Speaker.setBackgroundResource(R.drawable.speaker_over);
				mute.setBackgroundResource(R.drawable.mute);
			} else {
				if (!isclicked2) {
					Speaker.setBackgroundResource(R.drawable.speaker);

				}
			}
			if (!speakerON) {
				((AudioManager) getSystemService(Context.AUDIO_SERVICE))
						.setSpeakerphoneOn(true);
				speakerON = true;
			} else {
				speakerON = false;
				((AudioManager) getSystemService(Context.AUDIO_SERVICE))
						.setSpeakerphoneOn(false);
				Speaker.setBackgroundResource(R.drawable.speaker);
			}
			isclicked4 = true;
			break;
		case R.id.keypad:
			// Highlights the keypad and clears the contacts and SMS buttons, then asks the
			// telephony service through reflection to show the dialpad.
			if (isclicked5) {
				keypad.setBackgroundResource(R.drawable.keypad_over);
				contacts.setBackgroundResource(R.drawable.contact);
				sms.setBackgroundResource(R.drawable.sms);
			} else {
				if (!isclicked5) {
					keypad.setBackgroundResource(R.drawable.keypad);

				}
			}
			TelephonyManager tm1 = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				Log.v(TAG, "Get getTeleService...");

				Class<?> c = Class.forName(tm1.getClass().getName());
				Method m = c.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				// Gets the internal ITelephony object.
				ITelephony telephonyService;
				telephonyService = (ITelephony) m.invoke(tm1);
				telephonyService.showCallScreenWithDialpad(true);

			} catch (Exception | LinkageError e) {
				e.printStackTrace();

				Log.e(TAG,
						"FATAL ERROR: could not connect to telephony subsystem");
				Log.e(TAG, "Exception object: " + e);

			}
			isclicked5 = true;
			break;
		case R.id.contacts:
			if (isclicked6) {
				contacts.setBackgroundResource(R.drawable.contact_over);
				keypad.setBackgroundResource(R.drawable.keypad);
				sms.setBackgroundResource(R.drawable.sms);
			} else {
				if (!isclicked6) {
					contacts.setBackgroundResource(R.drawable.contact);

				}
			}
			// Opens the contact picker; its result reaches onActivityResult but is not acted on.
			Intent i = new Intent(
					Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(i, REQUEST_CODE);
			isclicked6 = true;
			break;
		case R.id.Sms:
			if (isclicked7) {
				sms.setBackgroundResource(R.drawable.sms_over);
				keypad.setBackgroundResource(R.drawable.keypad);
				contacts.setBackgroundResource(R.drawable.contact);
			} else {
				if (!isclicked7) {
					sms.setBackgroundResource(R.drawable.sms);

				}
			}
			// Opens the messaging app with an empty recipient and body.
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			localIntent.setType("vnd.android-dir/mms-sms");
			localIntent.putExtra("address", "");
			localIntent.putExtra("sms_body", "");
			startActivity(localIntent);
			isclicked7 = true;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// every key is consumed; BACK is routed to the empty onBackPressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
		}
		return true;
	}

	/**
	 * Left empty so BACK cannot leave the screen mid-call; it closes through onPause or the
	 * receiver.
	 */
	@Override
	public void onBackPressed() {
	}

	public String getRecordingPath() {
		String defaultPath = Environment.getExternalStorageDirectory()
				.toString() + "/Recording";

		// A stored "path" under the location preferences overrides the default Recording folder on
		// external storage.
		String path2 = getSharedPreferences(myprefLocation, Context.MODE_MULTI_PROCESS)
				.getString("path", defaultPath);
		return path2;
	}

	public String getPrompt() {
		SharedPreferences promptPrefs = getSharedPreferences(myprefs32,
				Context.MODE_MULTI_PROCESS);
		// Defaults to "oncall", so with nothing stored onCreate shows the record prompt rather
		// than sending the task back.
		String prompt = promptPrefs.getString("promptCall", "oncall");
		return prompt;
	}

}
