/*
 * Shows a list of stored name and number entries and lets the user add, sort, rename and delete
 * them, with DataManipulation holding the data. Every change follows the same path: open the
 * DataManipulation, write, close it, then reload the list. The reload queries again and binds a
 * new SingleLineTextAdapter to the list view. The adapter's check boxes fill _recordList, the
 * shared list of ticked numbers that the delete action reads. Entries come from either the contact
 * picker, which returns through onActivityResult, or a manual dialog, and both paths end in
 * showSelectedNumber.
 */
package com.melnorex.callrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The activity is its own click listener, so the four views wired in init share one onClick that
 * switches on the view id.
 */
public class Autorecord extends Activity implements OnClickListener{

	Bitmap defaultPhoto;
	InterstitialAdd interstitialAdd;
	Button home,autosort,autodelete,autoshare,autodeleteall,automore;
	ArrayList<String> checkItem = new ArrayList<String>();
	/**
	 * Holds the numbers of ticked rows. The adapter's check listener adds and removes them, the
	 * delete action reads them, and they are cleared after a delete. A number is added once per
	 * tick, and remove(Object) drops only its first occurrence.
	 */
	ArrayList<String> _recordList = new ArrayList<String>();
	ArrayList<String> autoNumber=new ArrayList<String>();
	ArrayList<String> autoName=new ArrayList<String>();
	ArrayList<Integer> checks=new ArrayList<Integer>();
	/**
	 * Shared by getDataList and both sort methods; each call replaces it and closes it before
	 * returning.
	 */
	Cursor cursor;
	LinearLayout autolay2;
	RelativeLayout homelay,add;
	ListView autoCalllistView;
	private String[] timeHeader = {};
	DataManipulation data;	
	boolean isChecked=true,isChecked1=true,isChecked2=true,isChecked3=true,isChecked4=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.autorecord_2);
		// Created before init, because init calls getDataList, which opens it.
		data=new DataManipulation(this);
		interstitialAdd = new InterstitialAdd(this);
		interstitialAdd.showAdd();
		init();
	}
	private void init() {
		autodelete=(Button)findViewById(R.id.autodelete);
		autosort=(Button)findViewById(R.id.autosort);
		autodeleteall=(Button)findViewById(R.id.autodeleteall);
		add=(RelativeLayout)findViewById(R.id.add);
		autoCalllistView=(ListView)findViewById(R.id.autocalllist);
		add.setOnClickListener(this);
		autosort.setOnClickListener(this);
		autodelete.setOnClickListener(this);
		autodeleteall.setOnClickListener(this);
		// Runs after the list view is looked up, since it sets that view's adapter.
		getDataList();
	}
	/**
	 * Reads the rows from data.autorecordTab, taking the name from column 0 and the number from
	 * column 1, into two parallel lists, then binds a new adapter to them. These local lists
	 * shadow the fields of the same names, so the fields are not filled here.
	 */
	private void getDataList() {
		ArrayList<String> autoNumber=new ArrayList<String>();
		ArrayList<String> autoName=new ArrayList<String>();
		data.open();
		cursor=data.autorecordTab();
		if(cursor!=null && cursor.getCount()>0){
			// A new cursor sits before its first row, so this moves it to row 0. The loop then
			// reads a row and advances, getCount times. With 3 rows it reads rows 0, 1 and 2, and
			// the last move steps past the end.
			cursor.moveToNext();

			for (int i = 0; i < cursor.getCount(); i++) {
				autoName.add(cursor.getString(0));
				autoNumber.add(cursor.getString(1));
				cursor.moveToNext();				
			}
			for (int b=0;b<autoNumber.size();b++){
				checks.add(b, 0);
			}

			SingleLineTextAdapter arrayAdapter=new SingleLineTextAdapter(this, autoName, autoNumber);
			autoCalllistView.setAdapter(arrayAdapter);
			arrayAdapter.notifyDataSetChanged();


		}else
			Toast.makeText(this, "No contacts", Toast.LENGTH_SHORT).show();
		cursor.close();
		data.close();

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {


		// Offers two ways to add an entry. One picks a phone from contacts and returns through
		// onActivityResult with request code 1; the other types a name and number. Both lead to
		// showSelectedNumber.
		case R.id.add:
		{
			final Dialog addDialog=new Dialog(Autorecord.this);
			addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			addDialog.setContentView(R.layout.addoption);
			// Not cancelable, so the dialog closes only through one of its three options.
			addDialog.setCancelable(false);
			LinearLayout contacts=(LinearLayout)addDialog.findViewById(R.id.layoutContacts);
			LinearLayout manual=(LinearLayout)addDialog.findViewById(R.id.layoutmanual);
			LinearLayout cancel=(LinearLayout)addDialog.findViewById(R.id.layoutautocancel);
			contacts.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					// Asking for the phone item type makes the picker return a phone data URI,
					// which onActivityResult queries for the name and number.
					intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					startActivityForResult(intent, 1);
					addDialog.dismiss();
				}
			});
			manual.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog manualDialog=new Dialog(Autorecord.this);
					manualDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					manualDialog.setCancelable(false);
					manualDialog.setContentView(R.layout.manualdialog);
					final EditText name=(EditText)manualDialog.findViewById(R.id.etName);
					final EditText number=(EditText)manualDialog.findViewById(R.id.etNumber);
					Button ok=(Button)manualDialog.findViewById(R.id.manualOk);
					Button cancel=(Button)manualDialog.findViewById(R.id.manualCancel);
					ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String callerName=name.getText().toString();
							String callerNumber=number.getText().toString();
							// Only a non-empty number is stored, and an empty name is passed on as
							// it is. The dialog closes either way.
							if(callerNumber.equalsIgnoreCase(null) || callerNumber.equalsIgnoreCase("")){

							}else{
								showSelectedNumber(callerName,callerNumber);
							}
							manualDialog.dismiss();

						}
					});
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							manualDialog.dismiss();

						}
					});
					manualDialog.show();
					// The add dialog is dismissed after the manual dialog is shown, which takes
					// its place.
					addDialog.dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addDialog.dismiss();
				}
			});
			addDialog.show();
		}
		break;
		// The two radio buttons act on click rather than through a group. Each ticks itself,
		// unticks the other, clears the list and reloads it in its order.
		case R.id.autosort:
		{
			if(isChecked4){
				autosort.setBackgroundResource(R.drawable.sort);
				autodeleteall.setBackgroundResource(R.drawable.delete_all);
				autodelete.setBackgroundResource(R.drawable.delete);
			}
			else{
				autosort.setBackgroundResource(R.drawable.sort);
			}
			final Dialog d=new Dialog(this);    				 
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);    				 
			d.setContentView(R.layout.layoutforsort);
			d.setCancelable(true);
			final LinearLayout canLayout=(LinearLayout)d.findViewById(R.id.layoutCancelSort);
			final RadioButton radbtn1=(RadioButton)d.findViewById(R.id.rdbtnContactsZtoA);
			final RadioButton radbtn=(RadioButton)d.findViewById(R.id.rdbtnContactsAtoZ);
			radbtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					radbtn.setChecked(true);						
					radbtn1.setChecked(false);

					ArrayList<String> name=new ArrayList<String>();
					ArrayList<String> number=new ArrayList<String>();
					// An empty adapter clears the list first. SortListZtoA sets no adapter when
					// there are no rows, so in that case the list stays cleared.
					SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(Autorecord.this,name,number);
					autoCalllistView.setAdapter(arrayAdapter);
					arrayAdapter.notifyDataSetChanged();
					SortListAtoZ();
					autosort.setBackgroundResource(R.drawable.sort);
					d.dismiss();
				}    						
			});
			radbtn1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					radbtn1.setChecked(true);
					radbtn.setChecked(false);

					ArrayList<String> name=new ArrayList<String>();
					ArrayList<String> number=new ArrayList<String>();
					SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(Autorecord.this,name,number);
					autoCalllistView.setAdapter(arrayAdapter);
					arrayAdapter.notifyDataSetChanged();
					SortListZtoA();
					autosort.setBackgroundResource(R.drawable.sort);
					d.dismiss();    							
				}    						
			});
			canLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					autosort.setBackgroundResource(R.drawable.sort);
					d.dismiss();    							
				}
			});
			isChecked4=true;

			d.show();
		}
		break;



		// Deletes the entries whose numbers are in _recordList after a confirmation; with nothing
		// ticked it only shows a toast.
		case R.id.autodelete:
		{			

			if(_recordList.size()==0){
				Toast.makeText(getApplicationContext(), "Select contact to delete", Toast.LENGTH_SHORT).show();
			}else{
				if(isChecked3){
					autodelete.setBackgroundResource(R.drawable.delete);
					autosort.setBackgroundResource(R.drawable.sort);
					autodeleteall.setBackgroundResource(R.drawable.delete_all);
				}
				else if(!isChecked3){
					autodelete.setBackgroundResource(R.drawable.delete);
				}
				final Dialog deleteDialog=new Dialog(Autorecord.this);
				deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				deleteDialog.setContentView(R.layout.delete_confurm);
				TextView text1=(TextView)deleteDialog.findViewById(R.id.textValue);
				// The font is loaded from the assets each time this dialog is built.
				Typeface tf1=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
				text1.setTypeface(tf1);
				Button deleteok=(Button)deleteDialog.findViewById(R.id.deleteOk);
				Button deletecancel=(Button)deleteDialog.findViewById(R.id.deleteCancel);
				deleteok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						autodelete.setBackgroundResource(R.drawable.delete);
						// The ticked numbers are copied to an array, then each is deleted in its
						// own open, delete and close round. Two ticked numbers mean two rounds.
						String[] _file = _recordList.toArray(new String[_recordList.size()]);
						for (int j=0;j<_file.length;j++){
							data.open();
							data.DeleteItem(_file[j]);
							data.close();
						}
						try {
							// Pauses the UI thread for half a second before the reload.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The reload is always A to Z, whatever order was chosen before, and nothing
						// stays checked.
						_recordList.clear();
						SortListAtoZ();
						Toast.makeText(getApplicationContext(),"Successfully Deleted", Toast.LENGTH_SHORT).show();
						deleteDialog.dismiss();
					}
				});
				deletecancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						autodelete.setBackgroundResource(R.drawable.delete);
						deleteDialog.dismiss();				
					}
				});
				deleteDialog.show();		
				isChecked3=true;
			}

		}
		break;


		// Removes every stored entry after a confirmation and shows an empty adapter without
		// querying again.
		case R.id.autodeleteall:
		{		
			if(isChecked1){
				autodeleteall.setBackgroundResource(R.drawable.delete_all);
				autosort.setBackgroundResource(R.drawable.sort);
				autodelete.setBackgroundResource(R.drawable.delete);
			}
			else if(!isChecked1){
				autodeleteall.setBackgroundResource(R.drawable.delete_all);
			}
			isChecked1=true;

			final Dialog alertDialog = new Dialog(Autorecord.this);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.setContentView(R.layout.customdialog2);
			alertDialog.setCancelable(false);
			TextView text=(TextView)alertDialog.findViewById(R.id.textValue);
			Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			text.setTypeface(tf);
			Button ok = (Button) alertDialog.findViewById(R.id.dialogButtonOK);
			Button cancel = (Button) alertDialog.findViewById(R.id.dialogButtonCancel);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// deleteall runs between open and close, as every other DataManipulation call
					// in this class does.
					data.open();
					data.deleteall();
					data.close();
					ArrayList<String> name=new ArrayList<String>();
					ArrayList<String> number=new ArrayList<String>();
					SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(Autorecord.this,name,number);
					autoCalllistView.setAdapter(arrayAdapter);
					arrayAdapter.notifyDataSetChanged();
					autodeleteall.setBackgroundResource(R.drawable.delete_all);
					alertDialog.dismiss();
				}
			});

			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					autodeleteall.setBackgroundResource(R.drawable.delete_all);
				}
			});
			alertDialog.show();
		}
		break;

		default:
			break;
		}
	}
	/**
	 * Uses the same read loop as getDataList, but over data.autorecordTabAtoZ. An empty result
	 * still sets an empty adapter, so a delete that removes the last row also clears the list on
	 * screen. Nothing is added to checks here.
	 */
	protected void SortListAtoZ() {
		ArrayList<String> autoNumber=new ArrayList<String>();
		ArrayList<String> autoName=new ArrayList<String>();
		data.open();
		cursor=data.autorecordTabAtoZ();
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToNext();

			for (int i = 0; i < cursor.getCount(); i++) {
				autoName.add(cursor.getString(0));
				autoNumber.add(cursor.getString(1));
				cursor.moveToNext();				
			}

			SingleLineTextAdapter arrayAdapter=new SingleLineTextAdapter(this, autoName, autoNumber);
			autoCalllistView.setAdapter(arrayAdapter);
			arrayAdapter.notifyDataSetChanged();

		}else{
			SingleLineTextAdapter arrayAdapter=new SingleLineTextAdapter(this, autoName, autoNumber);
			autoCalllistView.setAdapter(arrayAdapter);
			arrayAdapter.notifyDataSetChanged();

		}
		cursor.close();
		data.close();
	}
	/**
	 * Works like SortListAtoZ but reads data.autorecordTabZtoA. With no rows it sets no adapter,
	 * which leaves in place whatever adapter the list already had.
	 */
	protected void SortListZtoA() {
		ArrayList<String> autoNumber=new ArrayList<String>();
		ArrayList<String> autoName=new ArrayList<String>();
		data.open();
		cursor=data.autorecordTabZtoA();
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToNext();

			for (int i = 0; i < cursor.getCount(); i++) {
				autoName.add(cursor.getString(0));
				autoNumber.add(cursor.getString(1));
				cursor.moveToNext();				
			}

			SingleLineTextAdapter arrayAdapter=new SingleLineTextAdapter(this, autoName, autoNumber);
			autoCalllistView.setAdapter(arrayAdapter);
			arrayAdapter.notifyDataSetChanged();

		}
		cursor.close();
		data.close();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home, Back and Enter all go to the home screen through onBackPressed, once: the key is
		// not passed on.
		if(keyCode==KeyEvent.KEYCODE_HOME||keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_ENTER){
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Starts HomeScreen and finishes this activity, so this screen does not stay below it in the
	 * task.
	 */
	@Override
	public void onBackPressed() {
		Log.d("Debug", "onBackPressed");
		Intent i=new Intent(this,HomeScreen.class);
		startActivity(i);
		finish();
	}
	/**
	 * Holds one row's views. getView makes a new one on each call and stores it as the row's tag.
	 */
	static class Myview{
		TextView Date,ContactNumber;
		ImageView img,photo;
		CheckBox chkBox;
	}
	/**
	 * Handles the contact picker started from the add dialog. Any result that carries a data URI
	 * is used, whatever the request and result codes are.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (data != null) {
			Uri uri = data.getData();

			if (uri != null) {
				Cursor c = null;
				try {
					// Only the first row is used, with the display name at index 0 and the number
					// at index 1, in projection order.
					c = getContentResolver().query(uri, new String[]{ 
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
							ContactsContract.CommonDataKinds.Phone.NUMBER								        
					}, null, null, null);

					if (c != null && c.moveToFirst()) {
						String name = c.getString(0);
						String number = c.getString(1);					  	
						showSelectedNumber(name,number);
					}
				} finally {
					// Closed in finally, so the cursor is released even if showSelectedNumber
					// throws.
					if (c != null) {
						c.close();
					}
				}
			}
		}
	}
	/**
	 * Removes all whitespace from the number, so "555 123 4567" is stored as "5551234567". It then
	 * inserts the entry and reloads through getDataList. Any exception, including one from insert,
	 * is shown as a uniqueness message.
	 */
	public void showSelectedNumber(String name, String number) {	
		try{
			String s1=number.replaceAll("\\s","");
			Toast.makeText(this, name+": "+s1, Toast.LENGTH_LONG).show();
			data.open();
			data.insert(name, s1);
			data.close();			
			ArrayList<String> name1=new ArrayList<String>();
			ArrayList<String> number1=new ArrayList<String>();
			// The list is cleared first; getDataList then binds the reloaded rows.
			SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(this,name1,number1);
			autoCalllistView.setAdapter(arrayAdapter);
			arrayAdapter.notifyDataSetChanged();
			getDataList();
		}catch(Exception e){
			Toast.makeText(this, "Name or number should be unique", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}		
	}
	/**
	 * Binds two parallel lists, name and number, matched by index. getCount uses the size of
	 * number, so name must be at least as long.
	 */
	public class SingleLineTextAdapter extends BaseAdapter {
		
		public ImageLoader imageLoader;
		Activity act;
		public ArrayList<String> number;
		public ArrayList<String> name;
		public LayoutInflater inflater;

		public ArrayList<String> data;
		public SingleLineTextAdapter(Context context, ArrayList<String> name, ArrayList<String> number) { 
			this.name=name;	
			this.number=number;
			// Refers to the same list object as number.
			this.data=number;
			act=(Activity) context;
			inflater=(LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader=new ImageLoader(act.getApplicationContext());
		}
		@Override
		public int getCount() {
			return number.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, boxed, rather than a list element; getItemId returns 0
			// for every row.
			return position;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is built on every call, so the views are looked up again even when
			// convertView is reused.
			final Myview myview=new Myview();
			if(convertView==null){
				LayoutInflater li=act.getLayoutInflater();
				convertView=li.inflate(R.layout.row3, null); 
				convertView.setBackgroundColor(Color.WHITE);
			}
			// The font is loaded from the assets on every row bind.
			Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
			myview.img =(ImageView) convertView.findViewById(R.id.autorename);
			myview.chkBox=(CheckBox)convertView.findViewById(R.id.autocheckBox1);
			myview.ContactNumber =(TextView) convertView.findViewById(R.id.autocontactName);
			myview.ContactNumber.setTypeface(tf);
			myview.Date=(TextView)convertView.findViewById(R.id.autodate);
			myview.Date.setTypeface(tf);
			myview.photo=(ImageView)convertView.findViewById(R.id.autophoto);

			convertView.setTag(myview);
			String Name=name.get(position);
			String Number=number.get(position);
			myview.ContactNumber.setText(Name);
			myview.Date.setText(Number);
			// Copies the whole list to read one entry; numbers[position] is the same string as
			// Number.
			String[] numbers = number.toArray(new String[number.size()]);
			myview.photo.setTag(numbers[position]);
	    	 imageLoader.DisplayImage(numbers[position], act, myview.photo);
			try{
				// Matches this row against every ticked number by its displayed number text,
				// ignoring case.
				String[] checks = _recordList.toArray(new String[_recordList.size()]);

				String fileText=(String) myview.Date.getText();

				// Restore the check state of numbers already selected for deletion, with the
				// listener of the row's earlier binding removed so the restore adds nothing.
				myview.chkBox.setOnCheckedChangeListener(null);
				// When _recordList is empty the loop body never runs, so setChecked is not called
				// for this row.
				for (int j=0;j<checks.length;j++){
					if(fileText.equalsIgnoreCase(checks[j].toString())){
						myview.chkBox.setChecked(true);
						break;
					}else{
						myview.chkBox.setChecked(false);
					}
				}
			}catch(Exception e){

			}

			// The box is tagged with its row position; the listener below reads the number from
			// the row's text instead.
			myview.chkBox.setTag(position);
			// The listener is attached after the check state is restored, so restoring a row's
			// state goes through no listener.
			myview.chkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton cb, boolean isChecked) {

					// Ticking adds this row's number to _recordList, and unticking removes one
					// occurrence of it. The number is read from the row's text view at the time of
					// the event.
					if(cb.isChecked()){							
						String callerNumber=(String) myview.Date.getText();	
						_recordList.add(callerNumber);
						Log.e("in Checked",callerNumber);
					}else if(!cb.isChecked()){
						String callerNumber=(String) myview.Date.getText();
						_recordList.remove(callerNumber);
						Log.e("in unChecked",callerNumber);
					}
				}
			});

			// Tapping the row's image opens a rename dialog filled with the current name.
			// Submitting sets callerName in the AutoList table for rows whose callerNumber equals
			// this row's number.
			myview.img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final String renameFile=(String) myview.ContactNumber.getText();
					final Dialog renameDialog = new Dialog(Autorecord.this);
					renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					renameDialog.setContentView(R.layout.rename_dialog);
					renameDialog.setCancelable(false);
					final EditText et=(EditText)renameDialog.findViewById(R.id.editText1);
					et.setText(renameFile);
					TextView cancel=(TextView) renameDialog.findViewById(R.id.cancelrename);
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							renameDialog.dismiss();
						}
					});
					TextView submit=(TextView)renameDialog.findViewById(R.id.submit);
					submit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String filenamechange=et.getText().toString();
							String fileText=(String) myview.Date.getText();
							HelperClass helper = new HelperClass(act.getApplicationContext());
							// Writes through HelperClass directly instead of through the
							// activity's DataManipulation.
							SQLiteDatabase db = helper.getWritableDatabase();
							ContentValues cv = new ContentValues();
							cv.put("callerName", filenamechange);
							String where="callerNumber=?";
							String[] value={fileText};
							try{
								db.update("AutoList", cv, where, value);}
							catch(Exception e){
								Toast.makeText(Autorecord.this, "Name should be unique", Toast.LENGTH_SHORT).show();
							}			
							// Runs whether or not update threw, since the catch only shows a
							// toast.
							db.close();
							Log.e("CallerName change", filenamechange);
							renameDialog.dismiss();
							// The list is reloaded A to Z whatever sort order was shown before.
							SortListAtoZ();	
						}
					});
					renameDialog.show();
				}
			});

			return convertView;
		}
		/**
		 * Looks up a contact by phone number through PhoneLookup and returns its photo. If no
		 * contact matches or it has no photo, it returns the default avatar decoded from
		 * resources. On any exception it returns defaultPhoto as last set, which is null until a
		 * default has been decoded once.
		 */
		public Bitmap getPhoto(String phoneNumber) {
			try {
				Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
				ContentResolver cr = getApplicationContext().getContentResolver();
				Cursor contact = cr.query(phoneUri,new String[] { PhoneLookup._ID }, null, null, null);
				if (contact.moveToFirst()) {
					// Only the first match's _ID is used, and the cursor is closed before the
					// photo is opened.
					long userId = contact.getLong(contact.getColumnIndex(PhoneLookup._ID));
					contact.close();
					// Builds the contact URI from that _ID, which openContactPhotoInputStream
					// takes to find the photo.
					Uri photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, userId);
					if (photoUri != null) {
						InputStream input = Contacts.openContactPhotoInputStream(cr, photoUri);
						if (input != null) {
							Bitmap photo = BitmapFactory.decodeStream(input);
							// The stream is closed once the bitmap has been decoded from it.
							input.close();
							return photo;
						} else {
							defaultPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.defaultavatar);
							return defaultPhoto;
						}
					}else {
						defaultPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.defaultavatar);
						return defaultPhoto;
					}
				}else {
					contact.close();
					defaultPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.defaultavatar);
					return defaultPhoto;
				}
			}catch(Exception e){
				return defaultPhoto;
			}
		}
	}
}
