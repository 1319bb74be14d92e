/*
 * Shows one call recording, with the contact's name, number, photo, duration, file name and stored
 * note, and lets the user rename the file, add the caller to the AutoList table, save a note or
 * cancel. The intent extras "name", "file", "phonenumber", "flag" and "duration" drive it. "flag"
 * picks how the duration is read, and "RecordingScreen" also decides whether OK inserts a record
 * row and whether Cancel deletes the row and the file. It shares static state with disconnectcall
 * (newcall, filenamechange, dir, timestampnew) and resets it after OK or Cancel. Back, Home, Enter
 * and a pause that is not a finish all run OK's click, so leaving the screen saves.
 */
package com.melnorex.callrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

public class CallSummary extends Activity implements OnClickListener {
	TextView calldurationtext, filenametext,header;
	TextView contactName, contactNumber, fileName, callduration;
	RelativeLayout adduser;
	EditText note;
	String myPath;
	/**
	 * Static, so the flag from the most recently created screen is what onCreate, Display and
	 * onClick all compare against.
	 */
	static String Flag;
	Button ok, cancel;
	String display_name, duration1, number1, file1,Complete_Path;
	Cursor cursor;
	long newDuration;
	Record rcd;
	DataManipulation data;
	DatabaseUserClass dbuser;
	ImageView userPhoto,renamefile;
	public static String myprefLocation="mylocation";
	/**
	 * Static; set true in onCreate, onStart, onBackPressed and onPause, and false in onStop.
	 */
	static boolean active=false;
	/**
	 * Starts as null and is set to the profile drawable only inside getPhoto's no-photo branches,
	 * so an exception on the first lookup returns null.
	 */
	Bitmap defaultPhoto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.callsummery_2);

		// Any running disconnectcall service is stopped as soon as the summary opens.
		getApplicationContext().stopService(new Intent(getApplicationContext(), disconnectcall.class));
		
		active=true;

		data = new DataManipulation(this);
		dbuser=new DatabaseUserClass(this);
		display_name=getIntent().getStringExtra("name");
		myPath=getIntent().getStringExtra("file");
		// myPath and file1 start from the same extra. Display later trims file1 to its last path
		// segment, while myPath keeps the full value for the path-column update on rename.
		file1 =getIntent().getStringExtra("file");
		// Built from the raw extra, e.g. "/sdcard/Recording" + "/" + "call1.mp3".
		Complete_Path=getRecordingPath() + "/" + file1;
		Log.e(getClass().getSimpleName(), "complete path  of recording in file " + Complete_Path);
		number1=getIntent().getStringExtra("phonenumber");
		Flag=getIntent().getStringExtra("flag");

		// "Record" gets the duration as a ready string; any other flag reads it as a long in
		// milliseconds, which Display formats.
		if(Flag.equalsIgnoreCase("Record")){
			duration1=getIntent().getStringExtra("duration");
		}else{
			newDuration=getIntent().getLongExtra("duration",0);
		}

		rcd=new Record();
		init();

	}

	private void init() {
		renamefile=(ImageView)findViewById(R.id.rename2);
		header=(TextView)findViewById(R.id.header);
		userPhoto = (ImageView) findViewById(R.id.contactPhoto);
		calldurationtext = (TextView) findViewById(R.id.callDutaionText);
		filenametext = (TextView) findViewById(R.id.fileName12);
		contactName = (TextView) findViewById(R.id.contactName);
		contactNumber = (TextView) findViewById(R.id.contactNumber);
		callduration = (TextView) findViewById(R.id.callduration);
		fileName = (TextView) findViewById(R.id.fileNameText);
		adduser = (RelativeLayout) findViewById(R.id.adduser);
		note = (EditText) findViewById(R.id.noteedit);
		ok = (Button) findViewById(R.id.adduserok);
		cancel = (Button) findViewById(R.id.adduserCancel);
		
		Typeface tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		header.setTypeface(tf3);
		contactName.setTypeface(tf3);
		contactNumber.setTypeface(tf3);
		callduration.setTypeface(tf3);
		fileName.setTypeface(tf3);
		calldurationtext.setTypeface(tf3);
		filenametext.setTypeface(tf3);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		adduser.setOnClickListener(this);
		renamefile.setOnClickListener(this);

		Display();

	}

	private void Display() {
		try{
		String notearray="";
		// Only strings that Integer.parseInt accepts count as numbers. "5551234" shows "No Name",
		// while "+15551234567" overflows int, fails to parse and is shown as given.
		if(display_name!=null&&!display_name.equalsIgnoreCase("")&&!isInteger(display_name)){
			contactName.setText(display_name);
		}else{
			contactName.setText("No Name");
		}
		contactNumber.setText(number1);

		try {
			if(Flag.equalsIgnoreCase("Record")){
				callduration.setText(duration1);
			}else{
				// Milliseconds become whole seconds, e.g. 125000 becomes 125, shown as "00:02:05".
				int Dur = (int) (newDuration/1000);
				String duration = getDurationString(Dur);
				callduration.setText(duration);
			}
			// Keeps only the text after the last '/'. "dir/a.mp3" gives "a.mp3", and a bare name
			// gives idx -1, so substring(0) keeps it whole.
			int idx=file1.lastIndexOf("/");
			file1=file1.substring(idx+1);
			fileName.setText(file1);


		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		userPhoto.setImageBitmap(getPhoto(number1));

		//For retriving the added note from the data base
		dbuser.open();
		// The note is looked up by the trimmed file name, not the full path.
		cursor=dbuser.getNote(file1);
		if(cursor!=null&&cursor.getCount()>0){
			// The first moveToNext lands on row 0, and each loop pass reads and then advances, so
			// with several rows the last row's note is the one kept.
			cursor.moveToNext();
			for(int i = 0;i<cursor.getCount();i++){
				notearray=cursor.getString(0);
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbuser.close();
		data.close();

		// Stays empty when no note row was found.
		note.setText(notearray);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rename2:{
			String renameFile=fileName.getText().toString();

			final Dialog renameDialog = new Dialog(CallSummary.this);
			renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			renameDialog.setContentView(R.layout.rename_dialog);
			renameDialog.setCancelable(false);
			final EditText et = (EditText) renameDialog.findViewById(R.id.editText1);
			et.setText(renameFile);
			TextView cancel = (TextView) renameDialog.findViewById(R.id.cancelrename);
			cancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					renameDialog.dismiss();
				}
			});
			TextView submit = (TextView) renameDialog.findViewById(R.id.submit);
			submit.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					String renameFile=fileName.getText().toString();
					String filenamechange = et.getText().toString();
					// After a call "file" is a bare name; its row's path is the full one.
					if(!myPath.contains("/")) myPath = Complete_Path;
					int idx=myPath.lastIndexOf("/");
					// idx is the same last '/' index, so this is substring(0, idx), the directory:
					// "/sdcard/Recording/a.mp3" gives "/sdcard/Recording".
					String pathValue = myPath.substring(myPath.lastIndexOf('/')-idx,myPath.lastIndexOf("/"));
					

					if(filenamechange.equalsIgnoreCase("")){
						// An empty entry becomes the current epoch seconds plus "_autoname".
						Long mili=System.currentTimeMillis()/1000;
						filenamechange=mili+"_autoname";

					}
					// A name typed without ".mp3" gets it, so the file, its row and the screen
					// carry one name.
					if(!filenamechange.contains(".mp3")){
						filenamechange=filenamechange+".mp3";
					}
					// The new full path stored in the row, e.g. "/sdcard/Recording/new.mp3".
					String filenamechange1 = pathValue + "/" + filenamechange;

					// A stored name without ".mp3" names the file with it, as in Recordings' play.
					File from = new File(getRecordingPath() + "/",renameFile.contains(".mp3") ? renameFile : renameFile + ".mp3");
					// Both files are resolved in the folder from getRecordingPath, not in
					// pathValue.
					File to = new File(getRecordingPath() + "/",filenamechange);

					// A rename that fails leaves the file, its row and the screen as they were.
					if(!from.renameTo(to)){
						Toast.makeText(CallSummary.this, "Rename failed", Toast.LENGTH_SHORT).show();
						return;
					}

					SqliteHelperClass helper = new SqliteHelperClass(getApplicationContext());
					SQLiteDatabase db = helper.getWritableDatabase();
					ContentValues cv=new ContentValues();
					// The first update renames rows whose File equals the old displayed name.
					cv.put("File", filenamechange);
					String where="File=?";
					String[ ] value={renameFile};
					db.update("record",cv , where , value);		

					// cv still holds the new File value, so the second update sets both File and
					// path on rows whose path equals the old myPath.
					cv.put("path", filenamechange1);
					where="path=?";
					String[ ] values={myPath};
					db.update("record",cv , where , values);

					db.close();
					Log.e("filename change", filenamechange);
					Toast.makeText(CallSummary.this, "Rename file succesfully", Toast.LENGTH_SHORT).show();
					fileName.setText(filenamechange);
					// Keeps myPath in step, so a second rename matches the row's new path.
					myPath = filenamechange1;
					renameDialog.dismiss();

				}
			});
			renameDialog.show();

			break;
		}

		case R.id.adduser:
			// DataManipulation.insert opens and closes the database itself, after stripping
			// whitespace from the number.
			data.open();
			data.insert(display_name, number1);
			data.close();
			Toast.makeText(this, "Successfully Added", Toast.LENGTH_SHORT).show();

			break;

		case R.id.adduserok:
			// A record row is inserted only when this check holds and the flag is
			// "RecordingScreen". The brace-less if covers only the try, so dbuser.close always
			// runs.
			if(disconnectcall.newcall||disconnectcall.filenamechange==null){
				Log.d("Debug", "in if condition");

				dbuser.open();
				String dir=disconnectcall.dir;
				String calldur = callduration.getText().toString();
				// timestampnew is used as milliseconds for the Date, and its text form is stored
				// as mili.
				Date callDayTime = new Date(Long.valueOf(disconnectcall.timestampnew));
				String mili=""+disconnectcall.timestampnew;
				if(Flag.equalsIgnoreCase("RecordingScreen"))
					try{
						dbuser.insert(display_name, number1,dir, callDayTime,calldur,file1,mili,Complete_Path);
					}catch(Exception e){
						Log.e("Debug", "Insert Error : "+e);
						e.printStackTrace();
					}
				dbuser.close();
			}
			try {
				// Blocks the UI thread for 500 ms before the note update.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//For adding the note of the file
			String renameFile=fileName.getText().toString();
			String noteString = note.getText().toString();
			SqliteHelperClass helper = new SqliteHelperClass(getApplicationContext());
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv=new ContentValues();
			cv.put("note", noteString);
			String where="File=?";
			String[ ] value={renameFile};
			db.update("record",cv , where , value);
			db.close();

			// Flags other than "RecordingScreen" start Record first; SpaceActivity is started
			// right after in every case.
			if(!Flag.equalsIgnoreCase("RecordingScreen")){
				Intent i=new Intent(this,Record.class);
				startActivity(i);
			}

			Toast.makeText(this, "Recording saved", Toast.LENGTH_SHORT).show();
			disconnectcall.newcall=false;
			// With filenamechange null, the check at the top of this case is true on the next OK.
			disconnectcall.filenamechange=null;
			disconnectcall.dir="";
			Intent i1=new Intent(getApplicationContext(),SpaceActivity.class);
			i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i1);
			CallSummary.this.finish();

			break;

		case R.id.adduserCancel:

			// "Record" returns to Record. "RecordingScreen" deletes the row and the file. Both,
			// and any other flag, then reset the shared state and open SpaceActivity.
			if(Flag.equalsIgnoreCase("Record")){
				Intent record =new Intent(this,Record.class);
				startActivity(record);
				finish();
			}else if(Flag.equalsIgnoreCase("RecordingScreen")){
				dbuser.open();
				dbuser.DeleteItem(file1);
				dbuser.close();
				// Rebuilt from the current folder and the trimmed file1, so it names the file as
				// it was when the screen opened.
				String _fileName = getRecordingPath() + "/" + file1;
				try {
					datadelete(_fileName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				finish();
			}

			disconnectcall.newcall=false;
			disconnectcall.filenamechange=null;
			disconnectcall.dir="";
			
			Intent i=new Intent(getApplicationContext(),SpaceActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			break;
		}
	}
	/**
	 * File.delete returns false instead of throwing when nothing is removed, so a missing file
	 * passes silently; the catch only logs other exceptions.
	 */
	public void datadelete(String inputPath) throws FileNotFoundException {
		try{

			File delfile=new File(inputPath);
			delfile.delete();


		}
		catch(Exception e){
			Log.e("tag", e.getMessage());	
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(getClass().getSimpleName(), "in on resume");

	}
	/**
	 * Looks up the contact ID by number, then opens that contact's photo stream. A contact with no
	 * photo, an unknown number or a lookup exception falls back to defaultPhoto.
	 */
	public Bitmap getPhoto(String phoneNumber){

		Bitmap bm=defaultPhoto;
		try {
			// PhoneLookup matches the encoded number against contacts; the query returns only the
			// _ID column.
			Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			ContentResolver cr=getApplicationContext().getContentResolver();
			Cursor contact = cr.query(phoneUri, new String[] { ContactsContract.Contacts._ID }, null, null, null);

			if (contact.moveToFirst()) {
				long userId = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));
				Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);

				if (photoUri != null) {
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);

					if (input != null) {

						bm= BitmapFactory.decodeStream(input);
						input.close();

					}
					else {
						defaultPhoto = BitmapFactory.decodeResource(getResources(),R.drawable.profile);
						bm=defaultPhoto;
					}
				}
				else {
					defaultPhoto = BitmapFactory.decodeResource(getResources(),R.drawable.profile);
					bm=defaultPhoto;
				}
			}
			else {
				defaultPhoto = BitmapFactory.decodeResource(getResources(),R.drawable.profile);
				bm=defaultPhoto;
			}
			contact.close();
		} catch (Exception e) {
			bm=defaultPhoto;
		}
		return bm;
	}

	public boolean isInteger(String s) {
		try { 
			Integer.parseInt(s); 
		} catch(NumberFormatException e) { 
			return false; 
		}
		// only got here if we didn't return false
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Home, Back and Enter all act as Back, which saves through the OK button, once: the key
		// is not passed on.
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {

		Log.d("Debug", "onBackPressed");
		// Runs the whole OK case: save, start SpaceActivity and finish.
		ok.performClick();
		active=true;

	}
	@Override
	protected void onPause() {

		// A pause that is not a finish saves through OK, then calls onStop directly, which
		// finishes the activity.
		if(isFinishing()){

		}else{
			ok.performClick();
			new Handler().removeCallbacksAndMessages(null);
			active=true;
			onStop();
		}


		super.onPause();


	}
	@Override
	public void onStart(){
		super.onStart();
		active=true;
		Log.e(getClass().getSimpleName(), "in on start");

	}

	@Override
	public void onStop(){
		super.onStop();
		// Any stop, such as another app coming to the front, ends this screen.
		CallSummary.super.finish();
		active=false;
		Log.e(getClass().getSimpleName(), "in on start");
		finish();
	}
	
	/**
	 * Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". Hours
	 * above 99 show three digits.
	 */
	private String getDurationString(int duration) {

		int hours = duration / 3600;
		int minutes = (duration % 3600) / 60;
		int seconds = duration % 60;

		return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
	}
	private String twoDigitString(int number) {

		if (number == 0) {
			return "00";
		}

		// Values 1 to 9 get a leading zero; 0 is handled separately just above.
		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);
	}
	/**
	 * Reads "path" from the "mylocation" preferences and falls back to external storage plus
	 * "/Recording". MODE_MULTI_PROCESS lets it see values written by another process.
	 */
	public String getRecordingPath(){
		File sdCard = Environment.getExternalStorageDirectory();
		String defaultPath=sdCard.toString() + "/Recording";
		SharedPreferences prefs = getSharedPreferences(myprefLocation, Context.MODE_MULTI_PROCESS);

		String recording_path=prefs.getString("path", defaultPath);


		return recording_path;
	}
}
