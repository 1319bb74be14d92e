/*
 * Builds the home screen: a count of recordings and auto-record contacts, a line with used and
 * free storage, and a list of recorded calls read from the records database. onCreate first brings
 * RecordingScreen forward when a call is in progress, then init binds the views and fills them in
 * the order getSize, Display, updateList. updateList copies each record's columns into seven
 * parallel lists that the inner CustomAdapter reads by position, and each row looks up a contact
 * photo by its number. Three layouts open the settings, auto-record and recordings screens; Back
 * asks before quitting.
 */
package com.melnorex.callrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeScreen extends Activity implements View.OnClickListener {
	TextView recordcount;
	TextView autocallcount;
	ListView lastcalls;
	LinearLayout settingLayout;
	RelativeLayout autoRecordLayout;
	RelativeLayout recordingsLayout;
	TextView freeSpaceMin;
	TextView usedSpaceMin;
	TextView mmc;
	Cursor cursor;
	public Bitmap defaultPhoto;
	public CustomPhoneStateListener mPhoneStateListener;
	private ProgressDialog progressDialog;
	/**
	 * Names of the SharedPreferences files read or written below; each file is opened by name, so
	 * a changed string points at a different, empty file.
	 */
	public static String myprefLocation = "mylocation";
	public static String myresponse = "myresponse";
	public static String mypref31 = "mysharedpreferences31";
	public static String mypref30 = "mysharedpreferences30";
	public static String myprefs32 = "mysharedpreferences32";
    public static String myprefs33 = "mysharedpreferences33";
	public static String myprefs41 = "mysharedpreferences41";
	public static String myprefs42 = "mysharedpreferences42";
	public static String myprefs43 = "mysharedpreferences43";
	public static String myprefs44 = "mysharedpreferences44";
	public static String myprefs45 = "mysharedpreferences45";
	public static String myresponseprefs = "myresponseprefs";
	public static String myresponsemsg = "myresponsemsg";
	long length = 0;
	int contactCount = 0;
	int recordCount = 0;
	/**
	 * Parallel lists filled together by updateList, one entry per record, so index i in each
	 * belongs to the same call; CustomAdapter holds references to these same lists.
	 */
	ArrayList<String> fileList = new ArrayList<String>();
	ArrayList<String> nameList = new ArrayList<String>();
	ArrayList<String> numberList = new ArrayList<String>();
	ArrayList<String> timeList = new ArrayList<String>();
	ArrayList<String> calltypeList = new ArrayList<String>();
	ArrayList<String> durationList = new ArrayList<String>();
	ArrayList<String> complete_path = new ArrayList<String>();
	/**
	 * The three database helpers are built during field initialisation, with this as their
	 * context, before onCreate runs; the code below calls getWritableDatabase or open only inside
	 * the methods that use them.
	 */
	final DatabaseUserClass dbuser = new DatabaseUserClass(this);
	DataManipulation data = new DataManipulation(this);
	SqliteHelperClass helper = new SqliteHelperClass(this);
	HelperClass dbhelper = new HelperClass(this);
	String bootCall = "mycall";
	static String TAG = "Debug";

	static Long StartTime;
	static Long FinishTime;

	/**
	 * True only while the audio mode is MODE_IN_CALL; other modes, such as MODE_IN_COMMUNICATION
	 * or ringing, give false.
	 */
	public static boolean isCallActive(Context context) {
		AudioManager manager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return manager.getMode() == AudioManager.MODE_IN_CALL;

	}

	/**
	 * Never assigned here, so it stays 0, the value of MODE_PRIVATE, for the preference reads that
	 * pass it.
	 */
	int modemulti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.home_screen2);
		// When a call is already under way at launch, RecordingScreen is started; REORDER_TO_FRONT
		// brings an existing instance forward rather than stacking a new one. This screen still
		// goes on to init.
		if (isCallActive(this)) {
			try {
				Intent i = new Intent(getApplicationContext(),
						RecordingScreen.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			} catch (Exception e) {
				Log.e(TAG, "in catch block" + e);
			}

		}
		init();
		try {
			// A failure to stop the service is swallowed so the screen still opens; the static
			// newcall flag is cleared either way.
			getApplicationContext().stopService(
					new Intent(getApplicationContext(), disconnectcall.class));
		} catch (Exception e) {

		}
		disconnectcall.newcall = false;

	}

	/**
	 * Scans every installed application for an exact package-name match and stops at the first
	 * one; no match gives false.
	 */
	public static Boolean isInstalled(Context context, String packageName) {
		List<ApplicationInfo> packages;
		Boolean bfound = false;
		PackageManager pm;
		pm = context.getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(packageName)) {
				bfound = true;
				break;
			}
		}
		return bfound;
	}

	/**
	 * free must be bound before getSize writes to it, and lastcalls before updateList sets its
	 * adapter, so these lookups come first. The three click listeners are this activity,
	 * dispatched by view id in onClick.
	 */
	private void init() {
		storageLabel = (TextView) findViewById(R.id.f6);
        mmc = (TextView) findViewById(R.id.newtextmemory);
		free = (TextView) findViewById(R.id.newfreeSpacetotal);
		lastcalls = (ListView) findViewById(R.id.newlistView1);
		settingLayout = (LinearLayout) findViewById(R.id.settinglayout);
		autoRecordLayout = (RelativeLayout) findViewById(R.id.autorecordlayout);
		recordingsLayout = (RelativeLayout) findViewById(R.id.callrecordLinear1);
		recordcount = (TextView) findViewById(R.id.recordcount);
		autocallcount = (TextView) findViewById(R.id.autocallaount);
		settingLayout.setOnClickListener(this);
		autoRecordLayout.setOnClickListener(this);
		recordingsLayout.setOnClickListener(this);
		getSize();
		Display();
		updateList();
	}

	private void Display() {
		getTotalRecordings();
		getTotalContacts();
		recordcount.setText(recordCount + " Call recorded");
		autocallcount.setText(contactCount + " Contacts");
	}

	/**
	 * Counts AutoList rows through dbhelper, stores the result in contactCount as well as
	 * returning it, and closes the database after the count.
	 */
	private int getTotalContacts() {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		SQLiteStatement s = db.compileStatement("select count(*) from AutoList");
		contactCount = (int) s.simpleQueryForLong();
		db.close();
		return contactCount;
	}

	/**
	 * Same pattern as getTotalContacts, for the record table through helper, into recordCount.
	 */
	private int getTotalRecordings() {
		SQLiteDatabase db = helper.getWritableDatabase();
		SQLiteStatement s = db.compileStatement("select count(*) from record");
		recordCount = (int) s.simpleQueryForLong();
		db.close();
		return recordCount;
	}

	/**
	 * Holds one row's views; getView builds a new one for every row and sets it as the row's tag,
	 * but never reads the tag back.
	 */
	static class Myview {
		ImageView img;
		TextView calltype;
		TextView Name;
		TextView Number;
		TextView duration;
		TextView file;
		ImageView photo;
	}

	/**
	 * Adds the byte size of every file under directory, recursing into subfolders, to the instance
	 * field length and returns that running total. The recursive call's result is ignored because
	 * it has already added to the same field.
	 */
	public float folderSize(File directory) {

		for (File file : directory.listFiles()) {

			if (file.isFile())
				length += file.length();
			else
				folderSize(file);

		}
		return length;

    }

    /**
     * Returns the stored response, or "0" when none was saved.
     */
    public String getServerResponse() {
        SharedPreferences sharedPrefs = getSharedPreferences(
                myresponse, modemulti);
        String res = sharedPrefs.getString("response", "0");
        return res;
    }

	/**
	 * Reads killmessage, defaulting to "Call Recorder" when unset.
	 */
	public String getMessage() {
		SharedPreferences sharedPrefs = getSharedPreferences(myresponsemsg,
				modemulti);
		String res = sharedPrefs.getString("killmessage", "Call Recorder");
		return res;
	}

    /**
     * Reads the value under pass, defaulting to " AMR" with its leading space as written.
     */
    public String getFormat() {
        SharedPreferences sharedPrefs = getSharedPreferences(
                myprefs33, modemulti);
        String res = sharedPrefs.getString("pass", " AMR");

        return res;
    }

	/**
	 * commit writes synchronously, and MODE_MULTI_PROCESS lets readers in other processes reload
	 * the value.
	 */
	public void setLock(String key) {
		SharedPreferences sharedPref = getApplicationContext()
				.getSharedPreferences(mypref31, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("key", key);
		editor.commit();

	}

	/**
	 * Reads every record from dbuser, appends its fields to the parallel lists and attaches a new
	 * CustomAdapter. Nothing clears the lists first, so each call adds to what is already there.
	 */
	public void updateList() {
		dbuser.open();

		cursor = dbuser.viewRecords();

		// A new cursor sits before the first row, so this moves to row 0; the loop then reads
		// getCount rows, advancing after each. With zero rows the loop does not run.
		cursor.moveToNext();
		for (int i = 0; i < cursor.getCount(); i++) {
			nameList.add(cursor.getString(1));
			numberList.add(cursor.getString(2));
			calltypeList.add(cursor.getString(3));
			timeList.add(cursor.getString(4));
			durationList.add(cursor.getString(5));
			fileList.add(cursor.getString(6));
			// Column 9 goes into complete_path; columns 7 and 8 are skipped.
			complete_path.add(cursor.getString(9));

			cursor.moveToNext();
		}
		cursor.close();
		dbuser.close();
		CustomAdapter adapter = new CustomAdapter(this, nameList, numberList,
				calltypeList, timeList, durationList, fileList, complete_path);
		lastcalls.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * The row count is numberList's size, so every other list must hold at least that many
	 * entries.
	 */
	public class CustomAdapter extends BaseAdapter {
		public ArrayList<String> nameList;
		public ArrayList<String> numberList;
		public ArrayList<String> timeList;
		public ArrayList<String> callTypeList;
		public ArrayList<String> durationList;
		public ArrayList<String> fileList;
		public ArrayList<String> complete_list;
		Activity act;
		Context context;

		public CustomAdapter(Context context, ArrayList<String> nameList2,
				ArrayList<String> numberList2, ArrayList<String> calltypeaList,
				ArrayList<String> timeList2, ArrayList<String> durationList2,
				ArrayList<String> fileList2, ArrayList<String> complete_path2) {
			nameList = nameList2;
			numberList = numberList2;
			timeList = timeList2;
			callTypeList = calltypeaList;
			durationList = durationList2;
			fileList = fileList2;
			complete_list = complete_path2;
			act = (Activity) context;
			this.context = context;
		}

		public int getCount() {

			return numberList.size();
		}

		/**
		 * No item object or stable id is provided; getView reads the lists directly by position.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Inflates a new row and loads the font asset on every call, ignoring convertView, so no
		 * row view is reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			Myview my;
			View row = act.getLayoutInflater().inflate(R.layout.row, null);

			Typeface tf = Typeface.createFromAsset(context.getAssets(),
					"fonts/Roboto-Light.ttf");
			// Alternate rows are shaded: position 0 is white, 1 lightGray, 2 white.
			if (position % 2 == 1) {
				int color = context.getResources().getColor(R.color.lightGray);
				row.setBackgroundColor(color);
			}

			else {
				row.setBackgroundColor(Color.WHITE);
			}
			my = new Myview();
			my.img = (ImageView) row.findViewById(R.id.imageView1);
			my.calltype = (TextView) row.findViewById(R.id.textView1);
			my.Name = (TextView) row.findViewById(R.id.textView2);
			my.Name.setTypeface(tf);
			my.Number = (TextView) row.findViewById(R.id.textView3);
			my.Number.setTypeface(tf);
			my.duration = (TextView) row.findViewById(R.id.textView4);
			my.file = (TextView) row.findViewById(R.id.fileName);
			my.photo = (ImageView) row.findViewById(R.id.imageView2);
			my.duration.setTypeface(tf);
			row.setTag(my);

			String name = nameList.get(position);
			// number serves both the photo lookup and the label fallback below.
			String number = numberList.get(position);
			String duration = durationList.get(position);
			String calltype = callTypeList.get(position);
			String mp3File = complete_list.get(position);

			String time = timeList.get(position);

			// Set photo
			my.photo.setImageBitmap(getPhoto(number));
			my.calltype.setText(calltype);
			try {
				// Any call type other than OUTGOING, compared without case, gets the incoming
				// icon; the catch also covers a null calltype, which leaves the icon unset.
				if (calltype.equalsIgnoreCase("OUTGOING")) {
					my.img.setImageResource(R.drawable.newoutgoing);
				} else {
					my.img.setImageResource(R.drawable.newincoming);
				}
			} catch (Exception e) {

			}

			// Fall back to the number when no usable name is stored
			if (name == null || name.equals("Unknown") || name.equals("")
					|| name.equalsIgnoreCase("No Name")) {
				my.Name.setText(number);
			} else {
				my.Name.setText(name);

			}

			// The Number view shows the time string from its sixth character onward.
			my.Number.setText(time.substring(5));

			try {
				// A duration with a colon is shown as stored; otherwise it is taken as whole
				// seconds, e.g. "3725" becomes 01:02:05. A value that parses as neither, or null,
				// is swallowed and the view keeps its layout text.
				if (duration.contains(":")) {
					my.duration.setText(duration);
				} else {
					my.duration.setText(getDurationString(Integer
							.parseInt(duration)));
				}
			} catch (Exception e) {
			}
			my.file.setText(mp3File);
			my.file.setVisibility(View.GONE);

			return row;
		}

		/**
		 * Finds a contact with a matching number through PhoneLookup, then opens that contact's
		 * photo stream; no match, a failed query or a contact without a photo yield the default
		 * avatar.
		 */
		public Bitmap getPhoto(String phoneNumber) {

			Bitmap photo = null;

			try {
				Uri phoneUri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phoneNumber));
				Uri photoUri = null;
				ContentResolver cr = null;
				Cursor contact = null;
				try {
					cr = getApplicationContext().getContentResolver();
					contact = cr.query(phoneUri,
							new String[] { ContactsContract.Contacts._ID },
							null, null, null);

					// Only the first matching contact's id is used when several share the number.
					if (contact.moveToFirst()) {
						long userId = contact.getLong(contact
								.getColumnIndex(ContactsContract.Contacts._ID));
						photoUri = ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI, userId);
					} else {
						defaultPhoto = BitmapFactory.decodeResource(
								getResources(), R.drawable.defaultavatar);
						return defaultPhoto;
					}
				} catch (Exception e) {
				} finally {
					if (contact != null)
						contact.close();
				}
				// photoUri stays null when the query threw, since the inner catch swallows it,
				// which leads to the default avatar below.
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
					defaultPhoto = BitmapFactory.decodeResource(
							getResources(), R.drawable.defaultavatar);
					photo = defaultPhoto;
				}
			}

			catch (Exception e) {

				e.printStackTrace();

				// On any other failure the last decoded default avatar is returned, which is null
				// if none has been decoded yet.
				photo = defaultPhoto;
			}
			return photo;
		}

		/**
		 * 3725 seconds gives 1 hour, (125 / 60) = 2 minutes and 5 seconds, "01:02:05". Hours are
		 * not capped, so 90000 gives "25:00:00".
		 */
		private String getDurationString(int seconds) {
			int hours = seconds / 3600;
			int minutes = (seconds % 3600) / 60;
			int secs = seconds % 60;

			return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":"
					+ twoDigitString(secs);
		}

		/**
		 * 0 gives "00", 7 gives "07", and 42 or 125 come back unchanged.
		 */
		private String twoDigitString(int number) {
			if (number == 0) {
				return "00";
			}

			if (number / 10 == 0) {
				return "0" + number;
			}

			return String.valueOf(number);
		}
	}

	TextView free;
	TextView storageLabel;

	public void getSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Casting to float before multiplying keeps the product of the two int values from
		// overflowing on large storage; dividing by 1048576 turns bytes into MB.
		float bytesAvailable = (float) stat.getBlockSize()
				* (float) stat.getAvailableBlocks();
		float megAvailable = bytesAvailable / 1048576.0f;
		File f = new File(getRecordingPath());
		// Creates the missing parents too, so listFiles in folderSize has a folder to list.
		if (!f.isDirectory()) {
			f.mkdirs();
		}
		// folderSize adds into the field length, which is 0 only on its first call in this
		// activity instance.
		float y = folderSize(f);

		float value = y / 1048576.0f;
		Log.e("Free sdcard space", "Available MB : " + megAvailable);
		// E.g. 1536 MB free prints "1.5 GB Free"; "##.#" keeps at most one decimal, so a used size
		// of 5242880 bytes prints "5MB used".
		if (megAvailable > 999f) {
			float gb = megAvailable / 1024.0f;
			free.setText(new DecimalFormat("##.#").format(value)
					+ "MB used & "
					+ new DecimalFormat("##.#").format(gb)
					+ " GB Free");
		} else {
			free.setText(new DecimalFormat("##.#").format(value)
					+ "MB used & "
					+ new DecimalFormat("##.#").format(megAvailable)
					+ " MB Free");
		}
	}

	@Override
	public void onClick(View arg0) {
		// Settings opens Main on top of this screen; the other two finish this activity after
		// starting theirs, so it is not left beneath them.
		switch (arg0.getId()) {
		case R.id.settinglayout:
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
			break;
		case R.id.autorecordlayout:
			// Auto record here
			Intent autoIntent = new Intent(this, Autorecord.class);
			startActivity(autoIntent);
			finish();
			break;
		case R.id.callrecordLinear1:
			Intent recordIntent = new Intent(this, Record.class);
			startActivity(recordIntent);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME is normally not delivered to apps, so in practice Back and Enter open the quit
		// dialog, once: the key is not passed to super.
		if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// With setCancelable(false) the dialog closes only through its buttons; Yes finishes the
		// activity, the rating button leaves it open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Quit Application ? ").setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				finish();
			}
		});
		builder.setNegativeButton("Rate My Application",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
                            Intent rate = new Intent("android.intent.action.VIEW");

                            rate.setData(Uri.parse("market://details?id=" +
                                    getApplicationContext()
											.getPackageName()));
							// startActivity throws when no app handles the market: scheme, and the
							// catch turns that into a toast.
							startActivity(rate);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"Need to install Google Play..",
									Toast.LENGTH_LONG).show();
						}

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

    public String getRecordingPath() {

        SharedPreferences sharedpref1 = getSharedPreferences(myprefLocation,
                Context.MODE_MULTI_PROCESS);
        // When "path" is unset the default is a Recording folder on external storage;
        // MODE_MULTI_PROCESS makes a path written by another process visible here.
        String pref1 = sharedpref1.getString("path", Environment
                .getExternalStorageDirectory().toString()
                + "/Recording");

        return pref1;
    }

}
