/*
 * Shows the app's recorded calls from its database as a list grouped under one header per day, and
 * lets the user play, search, sort, share and delete them. Each listing path (getDateRecord,
 * showResults, SortListAtoZ, SortListZtoA) first reads the distinct day prefixes of the stored
 * time strings. It then queries each day's rows into a SingleLineTextAdapter and adds that adapter
 * as a section, labelling the current day " Today". Row checkboxes fill the shared lists
 * _recordList (file paths) and checkItem (row time texts). Share and delete read those lists, and
 * a finished delete clears them.
 */
package com.melnorex.callrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnorex.callrecorder.adapters.SeparatedListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own OnClickListener: onClick dispatches on the view id of the sort, delete, more,
 * share, delete-all and search buttons.
 */
public class Record extends Activity implements OnClickListener {

	String[] _valuesName;
	String[] timestamp;
	/**
	 * Holds the day prefixes collected by the two sort methods. getDateRecord and showResults use
	 * local lists of the same name instead.
	 */
	ArrayList<String> days = new ArrayList<String>();
	/**
	 * Holds the time texts of the checked rows, in check order. Share and delete only test whether
	 * it is empty; the recordings they act on come from _recordList.
	 */
	ArrayList<String> checkItem = new ArrayList<String>();
	/**
	 * Holds the file paths (the text of each checked row's file view), added and removed by the
	 * row checkbox listener. Delete, share and getView's checkbox restore all read it.
	 */
	ArrayList<String> _recordList = new ArrayList<String>();
	/**
	 * Holds the distinct day headers written by SortListAtoZ and SortListZtoA. getDateRecord and
	 * showResults shadow it with locals.
	 */
	private String[] timeHeader = {};
	ArrayList<String> file = new ArrayList<String>();
	ArrayList<SingleLineTextAdapter> _ValuesAdapter = new ArrayList<SingleLineTextAdapter>();
	MediaPlayer mediaPlayer;
	/**
	 * Section adapter that the full listings add their day sections to. The delete confirmation
	 * replaces it with a new instance before rebuilding, and showResults uses its own local one.
	 */
	private SeparatedListAdapter adapter;
	String[] headerText, filePath;
	EditText inputSearch;
	Cursor cursor;
	boolean isChecked = true, isChecked1 = true, isChecked2 = true,
			isChecked3 = true, isChecked4 = true;
	LinearLayout lay;
	Button more, share, deleteall, delete, sort, home, btnsearch;
	BluetoothDevice bluetooth;
	ListView list1;
	RelativeLayout homelay;
	InterstitialAdd interstitialAdd;
	/**
	 * Name of the SharedPreferences file whose "path" key holds the recording folder read by
	 * getRecordingPath.
	 */
	public static String myprefLocation = "mylocation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newrecorder_2);

		interstitialAdd = new InterstitialAdd(this);
		interstitialAdd.showAdd();

		// dbuser and adapter must exist before init runs, because init calls getDateRecord, which
		// queries dbuser and adds sections to adapter.
		dbuser = new DatabaseUserClass(this);
		adapter = new SeparatedListAdapter(this);
		// Keeps the keyboard closed on entry, even though the search box is focusable in touch
		// mode.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
	}

	/**
	 * Binds the toolbar buttons and the search box, hides the extra button row lay, loads the
	 * day-grouped list and installs the keyboard search action.
	 */
	private void init() {
		sort = (Button) findViewById(R.id.sort);
		delete = (Button) findViewById(R.id.delete);
		more = (Button) findViewById(R.id.more);
		share = (Button) findViewById(R.id.share);
		deleteall = (Button) findViewById(R.id.deleteall);
		lay = (LinearLayout) findViewById(R.id.lay2);
		lay.requestFocus();
		list1 = (ListView) findViewById(R.id.calllist);
		sort.setOnClickListener(this);
		delete.setOnClickListener(this);
		more.setOnClickListener(this);
		share.setOnClickListener(this);
		deleteall.setOnClickListener(this);
		inputSearch = (EditText) findViewById(R.id.search);
		btnsearch = (Button) findViewById(R.id.btnsearch);

		// lay starts hidden; the more button toggles it through isChecked2.
		lay.setVisibility(View.GONE);
		btnsearch.setOnClickListener(this);
		inputSearch.setFocusableInTouchMode(true);

		getDateRecord();

		// The keyboard search action searches the text as typed, without the whitespace stripping
		// that the search button applies. An empty box reloads the full listing instead.
		inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchData = inputSearch.getText().toString();
					if (searchData.equalsIgnoreCase("")) {
						getDateRecord();
					} else {
						showResults(searchData);
					}
					hideSoftKeyboard(Record.this);
					// Returning true only for IME_ACTION_SEARCH leaves other editor actions to the
					// default handling.
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Closes the soft keyboard for the window of the activity's focused view, so it expects
	 * getCurrentFocus() to return a view.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Rebuilds the full listing in two passes. First, viewRecordByDate supplies the time string of
	 * every row; its first 16 characters name the day, and the distinct days, in cursor order,
	 * become the headers. Second, each header is queried with viewRecordsSeparatedByDate into its
	 * own SingleLineTextAdapter. The format "EEE, dd MMM yyyy" gives 3+2+2+1+3+1+4 = 16 characters
	 * in an English locale, which is why the prefix can be compared with today's formatted date.
	 */
	private void getDateRecord() {

		String[] timeHeader = {};
		ArrayList<String> days = new ArrayList<String>();
		ArrayList<SingleLineTextAdapter> _ValuesAdapter = new ArrayList<SingleLineTextAdapter>();
		ArrayList<String> name1 = new ArrayList<String>();
		ArrayList<String> number1 = new ArrayList<String>();
		ArrayList<String> time1 = new ArrayList<String>();
		ArrayList<String> file1 = new ArrayList<String>();
		ArrayList<String> duration1 = new ArrayList<String>();
		ArrayList<String> note1 = new ArrayList<String>();
		ArrayList<String> path_list1 = new ArrayList<String>();
		// An empty adapter is shown first, so the list is blank while the sections are rebuilt.
		SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(this,
				name1, number1, time1, duration1, file1, note1, path_list1);
		list1.setAdapter(arrayAdapter);
		dbuser.open();
		Cursor cursor = dbuser.viewRecordByDate();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					// substring(0, 16) needs each stored time to be at least 16 characters long; a
					// shorter one throws StringIndexOutOfBoundsException.
					days.add(cursor.getString(0).substring(0, 16));
					cursor.moveToNext();
				}
				// Removes duplicates while keeping first-seen order: prefixes A, A, B, A give the
				// headers A, B.
				ArrayList<String> tempList = new ArrayList<String>();
				for (String dupWord : days) {
					if (!tempList.contains(dupWord)) {
						tempList.add(dupWord);
					}
				}
				timeHeader = tempList.toArray(new String[tempList.size()]);
			}
		}
		cursor.close();
		dbuser.close();
		// Runs one query per day header and reads cursor columns 0 through 7 into the id, name,
		// number, time, duration, file, note and path lists in that order. The sort and search
		// queries read their rows from columns 1, 2, 4, 5, 6, 8 and 9 instead.
		for (String timeheader : timeHeader) {
			dbuser.open();
			cursor = dbuser.viewRecordsSeparatedByDate(timeheader);
			ArrayList<Integer> id = new ArrayList<Integer>();
			ArrayList<String> name = new ArrayList<String>();
			ArrayList<String> number = new ArrayList<String>();
			ArrayList<String> time = new ArrayList<String>();
			ArrayList<String> file = new ArrayList<String>();
			ArrayList<String> duration = new ArrayList<String>();
			ArrayList<String> note = new ArrayList<String>();
			ArrayList<String> path_list = new ArrayList<String>();
			try {
				// moveToNext from the before-first position lands on row 0, so the loop reads
				// getCount() rows starting there.
				cursor.moveToNext();
				for (int i = 0; i < cursor.getCount(); i++) {
					id.add(cursor.getInt(0));
					name.add(cursor.getString(1));
					number.add(cursor.getString(2));
					time.add(cursor.getString(3));
					duration.add(cursor.getString(4));
					file.add(cursor.getString(5));
					note.add(cursor.getString(6));
					path_list.add(cursor.getString(7));
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
			dbuser.close();
			// Fresh lists per day matter here: the adapter keeps the list objects it is given, so
			// shared lists would merge the days.
			SingleLineTextAdapter arrayAdapter1 = new SingleLineTextAdapter(
					this, name, number, time, duration, file, note, path_list);
			_ValuesAdapter.add(arrayAdapter1);
		}
		// Headers and _ValuesAdapter share indexes, so section k pairs day k with that day's rows.
		// A header equal to today's formatted date is replaced by " Today", leading space
		// included.
		for (int k = 0; k < timeHeader.length; k++) {
			CharSequence s = DateFormat.format("EEE, dd MMM yyyy",
					new Date().getTime());
			if (timeHeader[k].toString().equalsIgnoreCase(s.toString())) {
				timeHeader[k] = " Today";
			}
			adapter.addSection(timeHeader[k], _ValuesAdapter.get(k));
		}
		list1.setAdapter(adapter);
		list1.setClickable(true);
		list1.setFocusable(true);
		list1.setFocusableInTouchMode(true);
		System.gc();
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Plays the tapped row. The path shown in the row's file view gets ".mp3" appended
				// unless it already contains it, so "/x/call1" becomes "/x/call1.mp3". A file Uri
				// of that path then goes to a chooser for any audio player.
				list1.setSelector(R.color.none);
				TextView file = (TextView) view.findViewById(R.id.file);
				String audioFilename = file.getText().toString();
				if (!audioFilename.contains(".mp3")) {
					audioFilename = audioFilename + ".mp3";
				}
				File from = new File(audioFilename);

				Log.e("Debug", audioFilename);
				Uri r = Uri.fromFile(from);

				Log.e("Debug", "" + r);
				Intent viewMediaIntent = new Intent();
				viewMediaIntent.setAction(Intent.ACTION_VIEW);
				viewMediaIntent.setDataAndType(r, "audio/*");
				// The flags are set on the inner view intent; the chooser intent wraps it.
				viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Intent i = Intent.createChooser(viewMediaIntent, "Play Music");

				startActivity(i);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home, Back and Enter all go to HomeScreen and finish this activity, once: the event is
		// not passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Any exception while stopping, resetting or releasing mediaPlayer is swallowed, so
		// super.onDestroy() still runs.
		try {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Database helper used by all listing, search and delete paths. Callers open it before a query
	 * and close it after reading.
	 */
	DatabaseUserClass dbuser;

	/**
	 * Empties the folder at the given path depth-first. Each subfolder is cleared by recursion
	 * before its own delete, because File.delete removes only empty directories. The folder itself
	 * is kept.
	 */
	public void deleteSubFolders(String uri) {

		File currentFolder = new File(uri);
		File[] files = currentFolder.listFiles(); // null if the path is not a readable directory
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteSubFolders(f.toString());
				}
				f.delete();
			}
		}
	}

	/**
	 * Deletes the single file at inputPath. A false return from File.delete, such as for a missing
	 * file, is ignored, and any exception is logged.
	 */
	public void datadelete(String inputPath) throws FileNotFoundException {
		try {
			new File(inputPath).delete();
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
	}

	/**
	 * Each case handles one toolbar button. Share and delete require at least one checked row,
	 * judged by whether checkItem is empty.
	 */
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.share:
			if (checkItem.size() == 0) {
				Toast.makeText(getApplicationContext(),
						"Select Any recording to share", Toast.LENGTH_SHORT)
						.show();
			} else {

				final Dialog dialogShare = new Dialog(this);
				dialogShare.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogShare.setContentView(R.layout.shareoption);
				dialogShare.setCancelable(true);
				final RadioButton radbtnemail = (RadioButton) dialogShare
						.findViewById(R.id.rdbtnemail);
				final RadioButton radbtnbluetooth = (RadioButton) dialogShare
						.findViewById(R.id.rdbtnbluetooth);
				final RadioButton radbtnwa = (RadioButton) dialogShare
						.findViewById(R.id.rdbtnwa);
				LinearLayout cancel1 = (LinearLayout) dialogShare
						.findViewById(R.id.layoutcancelshare);
				LinearLayout mail = (LinearLayout) dialogShare
						.findViewById(R.id.layoutEmail);
				LinearLayout bluetooth = (LinearLayout) dialogShare
						.findViewById(R.id.layoutbluetooth);
				LinearLayout wa = (LinearLayout) dialogShare
						.findViewById(R.id.layoutwhatsapp);
				mail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The radio buttons only mirror the tapped option; nothing else reads
						// them.
						radbtnemail.setChecked(true);
						radbtnbluetooth.setChecked(false);
						radbtnwa.setChecked(false);
						final Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND_MULTIPLE);

						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[] { "" });
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
								"");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						emailIntent.setType("audio/*");

						ArrayList<String> uriList = new ArrayList<String>();
						ArrayList<Uri> ur = new ArrayList<Uri>();
						String[] uris = {};
						// If getUriListForRecordings throws, the stack trace is printed and the
						// chooser still opens, without EXTRA_STREAM.
						try {
							uriList = getUriListForRecordings();

							uris = uriList.toArray(new String[uriList.size()]);
							for (String path : uris) {
								File fileIn = new File(path);
								Uri u = Uri.fromFile(fileIn);
								ur.add(u);
							}

							emailIntent.putParcelableArrayListExtra(
									Intent.EXTRA_STREAM, ur);
						} catch (Exception e) {
							e.printStackTrace();
						}
						startActivity(Intent.createChooser(emailIntent,
								"Send your recording using :"));
						dialogShare.dismiss();
					}
				});
				bluetooth.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						radbtnbluetooth.setChecked(true);
						radbtnemail.setChecked(false);
						radbtnwa.setChecked(false);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND_MULTIPLE);
						intent.setType("audio/*");

						ArrayList<String> uriList = new ArrayList<String>();
						ArrayList<Uri> ur = new ArrayList<Uri>();

						String[] uris = {};
						try {
							uriList = getUriListForRecordings();

							uris = uriList.toArray(new String[uriList.size()]);
							for (String path : uris) {
								File fileIn = new File(path);
								Uri u = Uri.fromFile(fileIn);
								ur.add(u);
							}

							intent.putParcelableArrayListExtra(
									Intent.EXTRA_STREAM, ur);
						} catch (Exception e) {
							e.printStackTrace();
						}

						startActivity(Intent.createChooser(intent,
								"Share your recording using:"));
						dialogShare.dismiss();
					}
				});
				wa.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						radbtnbluetooth.setChecked(false);
						radbtnemail.setChecked(false);
						radbtnwa.setChecked(true);
						Intent waIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
						waIntent.setType("audio/*");
						// setPackage limits the intent to the WhatsApp app package.
						waIntent.setPackage("com.whatsapp");

						if (waIntent != null) {
							ArrayList<String> uriList = new ArrayList<String>();
							ArrayList<Uri> ur = new ArrayList<Uri>();

							String[] uris = {};
							try {
								uriList = getUriListForRecordings();

								uris = uriList.toArray(new String[uriList.size()]);
								for (String path : uris) {
									File fileIn = new File(path);
									Uri u = Uri.fromFile(fileIn);
									ur.add(u);
								}

								waIntent.putParcelableArrayListExtra(
										Intent.EXTRA_STREAM, ur);
							} catch (Exception e) {
								e.printStackTrace();
							}
							startActivity(Intent.createChooser(waIntent,
									"Share with"));
							dialogShare.dismiss();
						} else {
							Toast.makeText(getApplicationContext(),
									"WhatsApp not Installed",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				cancel1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						share.setBackgroundResource(R.drawable.share);
						dialogShare.dismiss();
					}
				});

				dialogShare.show();

				isChecked = true;
			}

			break;

		case R.id.btnsearch:
			String searchData = inputSearch.getText().toString();
			// All whitespace is removed before searching, so " 98 76 " is searched as "9876". A
			// box that is empty after stripping leaves the list unchanged.
			searchData = searchData.replaceAll("\\s", "");
			if (!searchData.equalsIgnoreCase("")) {
				showResults(searchData);
			}
			hideSoftKeyboard(Record.this);

			break;

		case R.id.sort:
			if (isChecked4) {
				sort.setBackgroundResource(R.drawable.sort);
				deleteall.setBackgroundResource(R.drawable.delete_all);
				share.setBackgroundResource(R.drawable.share);
				delete.setBackgroundResource(R.drawable.delete);
			} else {
				sort.setBackgroundResource(R.drawable.sort);
			}
			// The sort dialog offers A to Z and Z to A. Each choice first shows an empty adapter,
			// then rebuilds the sections with the matching ordered query, so with no records the
			// list stays blank.
			final Dialog d = new Dialog(Record.this);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.layoutforsort);
			d.setCancelable(true);
			LinearLayout canLayout = (LinearLayout) d
					.findViewById(R.id.layoutCancelSort);
			LinearLayout Atoz = (LinearLayout) d
					.findViewById(R.id.layoutContactsAtoZ);
			LinearLayout ztoa = (LinearLayout) d
					.findViewById(R.id.layoutContactsZtoA);
			final RadioButton radbtn1 = (RadioButton) d
					.findViewById(R.id.rdbtnContactsZtoA);
			final RadioButton radbtn = (RadioButton) d
					.findViewById(R.id.rdbtnContactsAtoZ);
			Atoz.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					radbtn.setChecked(true);
					radbtn1.setChecked(false);
					ArrayList<String> name = new ArrayList<String>();
					ArrayList<String> number = new ArrayList<String>();
					ArrayList<String> time = new ArrayList<String>();
					ArrayList<String> file = new ArrayList<String>();
					ArrayList<String> duration = new ArrayList<String>();
					ArrayList<String> note1 = new ArrayList<String>();
					ArrayList<String> path_list = new ArrayList<String>();
					SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(
							Record.this, name, number, time, duration, file,
							note1, path_list);
					list1.setAdapter(arrayAdapter);
					arrayAdapter.notifyDataSetChanged();
					SortListAtoZ();
					sort.setBackgroundResource(R.drawable.sort);
					d.dismiss();
				}
			});
			ztoa.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					radbtn1.setChecked(true);
					radbtn.setChecked(false);
					ArrayList<String> name = new ArrayList<String>();
					ArrayList<String> number = new ArrayList<String>();
					ArrayList<String> time = new ArrayList<String>();
					ArrayList<String> file = new ArrayList<String>();
					ArrayList<String> duration = new ArrayList<String>();
					ArrayList<String> note1 = new ArrayList<String>();
					ArrayList<String> path_list = new ArrayList<String>();
					SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(
							Record.this, name, number, time, duration, file,
							note1, path_list);
					list1.setAdapter(arrayAdapter);
					arrayAdapter.notifyDataSetChanged();
					SortListZtoA();
					sort.setBackgroundResource(R.drawable.sort);
					d.dismiss();
				}
			});
			canLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sort.setBackgroundResource(R.drawable.sort);
					d.dismiss();
				}
			});
			isChecked4 = true;
			d.show();
			break;

		case R.id.delete:

			if (checkItem.size() == 0) {
				Toast.makeText(getApplicationContext(),
						"Select recording to delete", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (isChecked3) {
					delete.setBackgroundResource(R.drawable.delete);
					sort.setBackgroundResource(R.drawable.sort);
					deleteall.setBackgroundResource(R.drawable.delete_all);
					share.setBackgroundResource(R.drawable.share);
				} else if (!isChecked3) {
					delete.setBackgroundResource(R.drawable.delete);
				}
				final Dialog deleteDialog = new Dialog(
						Record.this);
				deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				deleteDialog.setContentView(R.layout.newdeletedialog);
				TextView text1 = (TextView) deleteDialog
						.findViewById(R.id.textValue);
				Typeface tf1 = Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Regular.ttf");
				text1.setTypeface(tf1);
				Button deleteok = (Button) deleteDialog
						.findViewById(R.id.deleteOk);
				Button deletecancel = (Button) deleteDialog
						.findViewById(R.id.deleteCancel);
				deleteok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						delete.setBackgroundResource(R.drawable.delete);
						// The paths come from _recordList, not checkItem. Each path is first
						// removed from the database with DeleteItem, reopening the database for
						// each one, and its file is then deleted from storage.
						String[] _file = _recordList.toArray(new String[_recordList.size()]);

						for (int j = 0; j < _file.length; j++) {
							dbuser.open();
							dbuser.DeleteItem(_file[j]);
							dbuser.close();
						}
						for (int l = 0; l < _file.length; l++) {
							// delete the recording file
							try {
								datadelete(_file[l]);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}
						}
						Toast.makeText(getApplicationContext(),
								"Successfully Deleted", Toast.LENGTH_SHORT)
								.show();
						try {
							// Blocks the UI thread for half a second before the rebuild.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Rebuilds the list from the database, into a new adapter, so deleted rows
						// and days disappear; nothing stays checked.
						_recordList.clear();
						checkItem.clear();
						adapter = new SeparatedListAdapter(Record.this);
						SortListAtoZ();
						deleteDialog.dismiss();
					}
				});
				deletecancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						delete.setBackgroundResource(R.drawable.delete);
						deleteDialog.dismiss();
					}
				});
				deleteDialog.show();
				isChecked3 = true;
			}
			break;

		// isChecked2 flips on each tap: it starts true, so the first tap shows lay and the second
		// hides it.
		case R.id.more:
			if (isChecked2) {
				lay.setVisibility(View.VISIBLE);
				more.setBackgroundResource(R.drawable.more);
			} else {
				lay.setVisibility(View.GONE);
				more.setBackgroundResource(R.drawable.more);
			}
			isChecked2 = !isChecked2;
			break;
		case R.id.deleteall:
			// Counts all records first. With none, it only shows "Already deleted" and closes the
			// database, so the confirmation dialog appears only when rows exist.
			dbuser.open();
			cursor = dbuser.viewRecordsAll();
			if (cursor != null && cursor.getCount() > 0) {
				if (isChecked1) {
					sort.setBackgroundResource(R.drawable.sort);
					share.setBackgroundResource(R.drawable.share);
					delete.setBackgroundResource(R.drawable.delete);
				} else if (!isChecked1) {
					deleteall.setBackgroundResource(R.drawable.delete_all);
				}
				cursor.close();
				dbuser.close();

				final Dialog alertDialog = new Dialog(
						Record.this);
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.setContentView(R.layout.newcustondialog2);
				TextView text = (TextView) alertDialog
						.findViewById(R.id.textValue);
				Typeface tf = Typeface.createFromAsset(getAssets(),
						"fonts/Roboto-Regular.ttf");
				text.setTypeface(tf);
				Button ok = (Button) alertDialog
						.findViewById(R.id.dialogButtonOK);
				Button cancel = (Button) alertDialog
						.findViewById(R.id.dialogButtonCancel);
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Clears the database table, empties the recording folder from
						// getRecordingPath with deleteSubFolders, and then shows an empty adapter.
						dbuser.open();
						dbuser.deleteall();
						dbuser.close();

						String path = getRecordingPath();

						deleteSubFolders(path);

						ArrayList<String> name = new ArrayList<String>();
						ArrayList<String> number = new ArrayList<String>();
						ArrayList<String> time = new ArrayList<String>();
						ArrayList<String> file = new ArrayList<String>();
						ArrayList<String> duration = new ArrayList<String>();
						ArrayList<String> note1 = new ArrayList<String>();
						ArrayList<String> path_list1 = new ArrayList<String>();
						SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(
								Record.this, name, number, time, duration,
								file, note1, path_list1);
						list1.setAdapter(arrayAdapter);
						deleteall.setBackgroundResource(R.drawable.delete_all);
						alertDialog.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteall.setBackgroundResource(R.drawable.delete_all);
						alertDialog.dismiss();
					}
				});
				isChecked1 = true;
				alertDialog.show();
			} else {
				Toast.makeText(getApplicationContext(), "Already deleted",
						Toast.LENGTH_SHORT).show();
				deleteall.setBackgroundResource(R.drawable.delete_all);
				cursor.close();
				dbuser.close();
			}
			break;

		}
	}

	/**
	 * Builds a search listing the same way getDateRecord builds the full one. searchResultDate
	 * supplies the day headers and searchResult(searchData, day) each day's rows, and the sections
	 * go into a local section adapter. When nothing matches, it returns after showing an empty
	 * adapter.
	 */
	public void showResults(String searchData) {
		SeparatedListAdapter adapter = new SeparatedListAdapter(Record.this);
		ArrayList<SingleLineTextAdapter> _ValuesAdapter = new ArrayList<SingleLineTextAdapter>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> number = new ArrayList<String>();
		ArrayList<String> time = new ArrayList<String>();
		ArrayList<String> file = new ArrayList<String>();
		ArrayList<String> duration = new ArrayList<String>();
		ArrayList<String> note = new ArrayList<String>();
		ArrayList<String> path_list = new ArrayList<String>();
		SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(
				Record.this, name, number, time, duration, file, note,
				path_list);
		list1.setAdapter(arrayAdapter);
		System.gc();
		dbuser.open();
		Date d = new Date();
		ArrayList<String> days = new ArrayList<String>();
		String[] timeHeader = {};
		cursor = dbuser.searchResultDate(searchData);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				days.add(cursor.getString(0).substring(0, 16));
				cursor.moveToNext();
			}
			ArrayList<String> tempList = new ArrayList<String>();
			for (String dupWord : days) {
				if (!tempList.contains(dupWord))
					tempList.add(dupWord);
			}

			timeHeader = tempList.toArray(new String[tempList.size()]);
			cursor.close();
			dbuser.close();
		} else {
			cursor.close();
			dbuser.close();
			return;
		}
		// Rows are read from columns 1, 2, 4, 5, 6, 8 and 9. After each day the seven lists are
		// replaced with new ones, because the adapter just created keeps references to the old
		// lists.
		for (String value : timeHeader) {
			dbuser.open();
			cursor = dbuser.searchResult(searchData, value);
			cursor.moveToNext();
			for (int i = 0; i < cursor.getCount(); i++) {
				name.add(cursor.getString(1));
				number.add(cursor.getString(2));
				time.add(cursor.getString(4));
				duration.add(cursor.getString(5));
				file.add(cursor.getString(6));
				note.add(cursor.getString(8));
				path_list.add(cursor.getString(9));
				cursor.moveToNext();
			}
			cursor.close();
			dbuser.close();
			SingleLineTextAdapter arrayAdapter1 = new SingleLineTextAdapter(
					this, name, number, time, duration, file, note, path_list);
			_ValuesAdapter.add(arrayAdapter1);
			name = new ArrayList<String>();
			number = new ArrayList<String>();
			time = new ArrayList<String>();
			duration = new ArrayList<String>();
			file = new ArrayList<String>();
			note = new ArrayList<String>();
			path_list = new ArrayList<String>();
		}
		// d was taken once at the start, so every header is compared with the date at the moment
		// the search began.
		for (int k = 0; k < timeHeader.length; k++) {
			CharSequence s = DateFormat.format("EEE, dd MMM yyyy",
					d.getTime());
			if (timeHeader[k].toString().equalsIgnoreCase(s.toString())) {
				timeHeader[k] = " Today";
			}
			adapter.addSection(timeHeader[k], _ValuesAdapter.get(k));
		}
		list1.setAdapter(adapter);
		list1.setFocusable(true);
		list1.setFocusableInTouchMode(true);
	}

	/**
	 * Row adapter over seven parallel lists indexed by position. getCount uses number, so every
	 * other list must be at least as long as number. The lists are held by reference, and getView
	 * reads them at bind time.
	 */
	public class SingleLineTextAdapter extends BaseAdapter {
		Activity act;
		private LayoutInflater inflater;
		public ArrayList<String> name, number, time, duration, file, notelist,
				pathlist;
		public ImageLoader imageLoader;

		public SingleLineTextAdapter(Context context,
				ArrayList<String> nameList, ArrayList<String> numberList,
				ArrayList<String> dateList, ArrayList<String> durationList,
				ArrayList<String> fileList, ArrayList<String> NoteList,
				ArrayList<String> complete_path) {
			name = nameList;
			number = numberList;
			time = dateList;
			duration = durationList;
			file = fileList;
			notelist = NoteList;
			pathlist = complete_path;
			act = (Activity) context;
			inflater = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each adapter has its own ImageLoader, which getView uses to fill the contact photo
			// for the row's number.
			imageLoader = new ImageLoader(act.getApplicationContext());
		}

		public int getCount() {
			return number.size();
		}

		/**
		 * getItem returns the position itself, and getItemId always returns 0.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new holder is made on every call, and all views are looked up again, even for a
			// recycled convertView. The holder is stored as the tag, but getView never reads it
			// back.
			final Myview myview = new Myview();
			if (convertView == null) {
				LayoutInflater layoutInflator = act.getLayoutInflater();
				convertView = layoutInflator.inflate(R.layout.row2, null);
				convertView.setBackgroundColor(Color.WHITE);
			}
			// The Roboto-Light typeface is loaded from assets on every call.
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto-Light.ttf");
			myview.img = (ImageView) convertView.findViewById(R.id.rename);
			myview.chkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			myview.file = (TextView) convertView.findViewById(R.id.file);
			myview.ContactNumber = (TextView) convertView
					.findViewById(R.id.cntName);
			myview.note = (TextView) convertView.findViewById(R.id.noteview);
			myview.ContactNumber.setTypeface(tf);
			myview.Date = (TextView) convertView.findViewById(R.id.date);
			myview.Date.setTypeface(tf);
			myview.num = (TextView) convertView.findViewById(R.id.cntNumber);
			myview.file = (TextView) convertView.findViewById(R.id.file);
			myview.file.setTypeface(tf);
			myview.photo = (ImageView) convertView.findViewById(R.id.imageView1);
			myview.duration = (TextView) convertView.findViewById(R.id.callduration);
			myview.duration.setTypeface(tf);
			convertView.setTag(myview);
			final String Name = name.get(position);
			final String Number = number.get(position);
			final String Time = time.get(position);
			String Duration = duration.get(position);
			// The file view shows the full path from pathlist, not the file list entry. That text
			// is what _recordList, playback and CallSummary receive.
			final String filename = pathlist.get(position);
			final String note = notelist.get(position);
			// Copies number to an array only to read one entry; that number is also the photo
			// view's tag.
			String[] data1 = number.toArray(new String[number.size()]);
			myview.photo.setTag(data1[position]);

			imageLoader.DisplayImage(data1[position], act, myview.photo);
			// A missing or placeholder name shows the number instead. null, "Unknown" and "" are
			// matched exactly, and "No Name" ignoring case.
			if (Name == null || Name.equals("Unknown") || Name.equals("")
					|| Name.equalsIgnoreCase("No Name")) {
				myview.ContactNumber.setText(Number);
			} else {
				myview.ContactNumber.setText(Name);
			}

			myview.num.setText(Number);
			// Shows the part after the 16-character day prefix and one separator character, which
			// needs a time string of at least 17 characters.
			myview.Date.setText(Time.substring(17));
			try {
				// A duration that already contains ":" is shown as given. Otherwise it is read as
				// whole seconds and formatted, so "3725" shows "DUR: 01:02:05". A non-numeric
				// value throws NumberFormatException, which is caught and leaves the view's
				// previous text.
				if (Duration.contains(":")) {
					myview.duration.setText("DUR: " + Duration);
				} else {
				myview.duration.setText(getDurationString(Integer.parseInt(Duration)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myview.file.setText(filename);
			// A null note leaves whatever text the view already had, which may come from a
			// recycled row.
			if (note != null) {

				myview.note.setText(note);
				myview.note.setTypeface(tf);

			}
			// Restores the checkbox from _recordList by comparing file texts, ignoring case, with
			// the listener of the row's earlier binding removed so the restore changes no list.
			// With an empty _recordList the box keeps its previous state.
			myview.chkBox.setOnCheckedChangeListener(null);
			try {
				String[] checks = _recordList.toArray(new String[_recordList.size()]);
				String check = (String) myview.file.getText();
				for (int j = 0; j < checks.length; j++) {
					if (check.equalsIgnoreCase(checks[j].toString())) {
						myview.chkBox.setChecked(true);
						break;
					} else {
						myview.chkBox.setChecked(false);
					}
				}
			} catch (Exception e) {
			}
			myview.chkBox.setTag(position);
			// Keeps both shared lists in step with the box. Checking adds this row's path to
			// _recordList and its time text to checkItem; unchecking removes the first matching
			// occurrence from each.
			myview.chkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton cb,
								boolean isChecked) {
							if (cb.isChecked()) {
								String s = (String) myview.file.getText();
								_recordList.add(s);
								String s1 = (String) myview.Date.getText();
								checkItem.add(s1);
								Log.e("in Checked", s1);
								myview.chkBox.setChecked(true);
							} else if (!cb.isChecked()) {
								String s = (String) myview.file.getText();
								_recordList.remove(s);
								String s1 = (String) myview.Date.getText();
								checkItem.remove(s1);
								Log.e("in unChecked", s1);
							}
						}
					});

			// Opens CallSummary with this row's shown name, number, path and duration, then
			// finishes this activity. duration.substring(4) drops the first four characters, so
			// "DUR: 01:02:05" is sent as " 01:02:05"; the text must have at least four characters.
			myview.img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String callerNumber = (String) myview.num.getText();

					String filename = (String) myview.file.getText();

					String callerName = (String) myview.ContactNumber.getText();
					String duration = (String) myview.duration.getText();
					Intent newIntent = new Intent(
							Record.this, CallSummary.class);
					newIntent.putExtra("name", callerName);
					newIntent.putExtra("duration", duration.substring(4));
					newIntent.putExtra("file", filename);
					newIntent.putExtra("phonenumber", callerNumber);
					newIntent.putExtra("flag", "Record");
					startActivity(newIntent);
					finish();
				}
			});
			return convertView;
		}

		/**
		 * Looks up the first contact matching phoneNumber through PhoneLookup and decodes its
		 * photo stream. With no match or no photo, it decodes the defaultavatar drawable into
		 * defaultPhoto and returns that. On an exception it returns defaultPhoto as last set,
		 * which is null if no default has been decoded yet.
		 */
		public Bitmap getPhoto(String phoneNumber) {
			Bitmap bitmap = null;
			try {
				Uri phoneUri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phoneNumber));
				ContentResolver cr = getApplicationContext()
						.getContentResolver();
				Cursor contact = cr.query(phoneUri,
						new String[] { ContactsContract.Contacts._ID }, null,
						null, null);
				if (contact.moveToFirst()) {
					long userId = contact.getLong(contact
							.getColumnIndex(ContactsContract.Contacts._ID));
					Uri photoUri = ContentUris.withAppendedId(
							android.provider.ContactsContract.Contacts.CONTENT_URI,
							userId);
					if (photoUri != null) {
						InputStream input = ContactsContract.Contacts
								.openContactPhotoInputStream(cr, photoUri);
						if (input != null) {
							bitmap = BitmapFactory.decodeStream(input);
						} else {
							defaultPhoto = BitmapFactory.decodeResource(
									getResources(), R.drawable.defaultavatar);
							contact.close();
							return defaultPhoto;
						}
					} else {
						defaultPhoto = BitmapFactory.decodeResource(
								getResources(), R.drawable.defaultavatar);
						return defaultPhoto;
					}
				} else {
					defaultPhoto = BitmapFactory.decodeResource(getResources(),
							R.drawable.defaultavatar);
					return defaultPhoto;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return defaultPhoto;
			}
			return bitmap;
		}
		/**
		 * Splits whole seconds into hours, minutes and seconds. For 3725: 3725 / 3600 = 1 h, 125 /
		 * 60 = 2 min and 3725 % 60 = 5 s, shown as "DUR: 01:02:05". Hours are not capped, so
		 * 360000 seconds gives "DUR: 100:00:00".
		 */
		private String getDurationString(int dur) {

			int hr = dur / 3600;
			int min = dur % 3600 / 60;
			int sec = dur % 60;
		
			return "DUR: " + twoDigitString(hr) + ":" + twoDigitString(min)
					+ ":" + twoDigitString(sec);
		}

		/**
		 * Pads single digits with a zero: 0 gives "00", 7 gives "07", and 42 or 100 are returned
		 * as they are.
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

	/**
	 * Holder for one row's views, filled by getView.
	 */
	static class Myview {
		TextView Date;
		TextView ContactNumber;
		TextView file;
		TextView note;
		ImageView img;
		ImageView photo;
		TextView duration;
		TextView num;
		CheckBox chkBox;
	}

	/**
	 * Default avatar last decoded by getPhoto; it is also what getPhoto returns when an exception
	 * occurs.
	 */
	public Bitmap defaultPhoto;

	/**
	 * Returns the _recordList entries in order. Entries are added only while the recording folder
	 * (pref "path") lists at least one file. If that folder is missing, list() returns null and
	 * the NullPointerException reaches the caller.
	 */
	public ArrayList<String> getUriListForRecordings() throws Exception {
		ArrayList<String> myList = new ArrayList<String>();

		for (int k = 0; k < _recordList.size(); k++) {
			String[] audioPath = _recordList.toArray(new String[_recordList
					.size()]);

			String imageDirectoryPath = getRecordingPath() + "/";
			File imageDirectory = new File(imageDirectoryPath);
			String[] fileList = imageDirectory.list();
			// The folder listing decides only whether anything is added; the paths themselves are
			// not checked against the folder's contents.
			if (fileList.length != 0) {

				try {
					myList.add(audioPath[k]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return myList;

	}

	/**
	 * Runs the same two passes as getDateRecord, but uses viewRecordsSeparatedByDateSortZtoA for
	 * each day and reads cursor columns 1, 2, 4, 5, 6, 8 and 9. The headers go into the fields
	 * timeHeader and days. With no records it returns at once and leaves the list as it was.
	 */
	private void SortListZtoA() {
		System.gc();
		ArrayList<SingleLineTextAdapter> _ValuesAdapter = new ArrayList<SingleLineTextAdapter>();
		dbuser.open();
		cursor = dbuser.viewRecordByDate();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			// days is the field here, not a local; it is emptied so a day that is gone leaves no
			// header.
			days.clear();
			for (int i = 0; i < count; i++) {
				days.add(cursor.getString(0).substring(0, 16));
				cursor.moveToNext();
			}
			ArrayList<String> tempList = new ArrayList<String>();
			for (String dupWord : days) {
				if (!tempList.contains(dupWord))
					tempList.add(dupWord);
			}
			timeHeader = tempList.toArray(new String[tempList.size()]);
			cursor.close();
			dbuser.close();
		} else {

			return;
		}
		for (String value : timeHeader) {
			ArrayList<Integer> id = new ArrayList<Integer>();
			ArrayList<String> name = new ArrayList<String>();
			ArrayList<String> number = new ArrayList<String>();
			ArrayList<String> time = new ArrayList<String>();
			ArrayList<String> file = new ArrayList<String>();
			ArrayList<String> duration = new ArrayList<String>();
			ArrayList<String> note = new ArrayList<String>();
			ArrayList<String> path_list = new ArrayList<String>();
			dbuser.open();
			cursor = dbuser.viewRecordsSeparatedByDateSortZtoA(value);

			try {
				cursor.moveToNext();
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					id.add(cursor.getInt(0));
					name.add(cursor.getString(1));
					number.add(cursor.getString(2));
					time.add(cursor.getString(4));
					duration.add(cursor.getString(5));
					file.add(cursor.getString(6));
					note.add(cursor.getString(8));
					path_list.add(cursor.getString(9));
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}

			dbuser.close();
			SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(this,
					name, number, time, duration, file, note, path_list);
			_ValuesAdapter.add(arrayAdapter);
		}
		for (int k = 0; k < timeHeader.length; k++) {
			CharSequence s = DateFormat.format("EEE, dd MMM yyyy",
					new Date().getTime());
			// Logs today's formatted date and each header, the pair that is compared for the "
			// Today" label.
			Log.e("date", s.toString());
			Log.e("header date", timeHeader[k].toString());
			if (timeHeader[k].toString().equalsIgnoreCase(s.toString())) {
				timeHeader[k] = " Today";
			}
			adapter.addSection(timeHeader[k], _ValuesAdapter.get(k));
		}
		// notifyDataSetChanged makes the list redraw with the sections just added.
		list1.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only logs, then runs the normal pause handling.
	 */
	@Override
	protected void onPause() {
		Log.d("Debug", "onpause");
		super.onPause();
	}

	/**
	 * Works like SortListZtoA but queries viewRecordsSeparatedByDateSortAtoZ for each day. With no
	 * records it shows an empty adapter before returning, which is how the list empties after the
	 * last recordings are deleted.
	 */
	private void SortListAtoZ() {
		ArrayList<SingleLineTextAdapter> _ValuesAdapter = new ArrayList<SingleLineTextAdapter>();
		dbuser.open();
		cursor = dbuser.viewRecordByDate();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			days.clear();
			for (int i = 0; i < count; i++) {
				days.add(cursor.getString(0).substring(0, 16));
				cursor.moveToNext();
			}
			ArrayList<String> tempList = new ArrayList<String>();
			for (String dupWord : days) {
				if (!tempList.contains(dupWord))
					tempList.add(dupWord);
			}
			timeHeader = tempList.toArray(new String[tempList.size()]);
			cursor.close();
			dbuser.close();
		} else {
			ArrayList<String> name = new ArrayList<String>();
			ArrayList<String> number = new ArrayList<String>();
			ArrayList<String> time = new ArrayList<String>();
			ArrayList<String> file = new ArrayList<String>();
			ArrayList<String> duration = new ArrayList<String>();
			ArrayList<String> note = new ArrayList<String>();
			ArrayList<String> path_list = new ArrayList<String>();
			SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(this,
					name, number, time, duration, file, note, path_list);
			list1.setAdapter(arrayAdapter);
			return;
		}
		for (String value : timeHeader) {
			ArrayList<Integer> id = new ArrayList<Integer>();
			ArrayList<String> name = new ArrayList<String>();
			ArrayList<String> number = new ArrayList<String>();
			ArrayList<String> time = new ArrayList<String>();
			ArrayList<String> file = new ArrayList<String>();
			ArrayList<String> duration = new ArrayList<String>();
			ArrayList<String> note = new ArrayList<String>();
			ArrayList<String> path_list = new ArrayList<String>();
			dbuser.open();
			cursor = dbuser.viewRecordsSeparatedByDateSortAtoZ(value);

			cursor.moveToNext();
			for (int i = 0; i < cursor.getCount(); i++) {
				id.add(cursor.getInt(0));
				name.add(cursor.getString(1));
				number.add(cursor.getString(2));
				time.add(cursor.getString(4));
				duration.add(cursor.getString(5));
				file.add(cursor.getString(6));
				note.add(cursor.getString(8));
				path_list.add(cursor.getString(9));
				cursor.moveToNext();
			}
			cursor.close();
			dbuser.close();
			SingleLineTextAdapter arrayAdapter = new SingleLineTextAdapter(this,
					name, number, time, duration, file, note, path_list);
			_ValuesAdapter.add(arrayAdapter);
		}
		for (int k = 0; k < timeHeader.length; k++) {
			CharSequence s = DateFormat.format("EEE, dd MMM yyyy",
					new Date().getTime());
			Log.e("date", s.toString());
			Log.e("header date", timeHeader[k].toString());
			if (timeHeader[k].toString().equalsIgnoreCase(s.toString())) {
				timeHeader[k] = " Today";
			}
			adapter.addSection(timeHeader[k], _ValuesAdapter.get(k));
		}
		list1.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces this activity with a new HomeScreen instead of the default back behaviour.
	 */
	@Override
	public void onBackPressed() {

		Intent i = new Intent(Record.this, HomeScreen.class);
		startActivity(i);
		finish();
	}

	/**
	 * Returns the "path" preference from the myprefLocation file. When that key is unset, it
	 * returns the Recording folder under external storage.
	 */
	public String getRecordingPath() {
		File baseDir = Environment.getExternalStorageDirectory();
		String defaultPath = baseDir.toString() + "/Recording";
		SharedPreferences prefs = getSharedPreferences(
				myprefLocation, Context.MODE_MULTI_PROCESS);
		String single = prefs.getString("path", defaultPath);
		return single;
	}
}
