/*
 * Settings screen that shows and stores recording options. Each option is kept as a string in its
 * own SharedPreferences file and read back through the get/set pairs below. onCreate clears static
 * call state in OutgoingCallReceiver and Startvoice. It then calls init(), which reads the stored
 * values into four toggles and labels, and DisplayData() attaches listeners that write each change
 * back. onClick opens a format dialog or FileChooser, and the remaining helpers list, size and
 * delete files under the folder returned by getRecordingPath().
 */
package com.melnorex.callrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Main extends Activity implements OnClickListener {
    /**
     * autoRecordToggle governs the other toggles: while it is checked, unknownToggle and
     * autoListToggle are shown checked and disabled.
     */
    private ToggleButton autoRecordToggle, promptToggle, unknownToggle, autoListToggle;
    TextView Location_Text;
    TextView formatText, autoRecordText, promptText, unknownText, autoListText, ChangePath;
    final DatabaseUserClass dbuser = new DatabaseUserClass(this);
    TextView format, recordFormat;
    public static SharedPreferences pref30;
    /**
     * Never assigned in this class, so it holds 0. The setters and getFormat pass 0 as the mode,
     * while the other getters pass MODE_MULTI_PROCESS, but both open the same file names.
     */
    int modemulti;
    ProgressBar memory;
    SqliteHelperClass helper;
    SimpleCursorAdapter cursorAdapter;
    SQLiteDatabase database;
    Cursor cursor;
    TextView RecordingSize;
    InterstitialAdd interstitialAdd;
    /**
     * Each setting lives in its own preference file under a single key: mypref30 holds "auto",
     * myprefs32 "promptCall", myprefs33 "pass", myprefs41 "unknown", myprefs42 "autolist" and
     * myprefLocation "path".
     */
    public static String myprefLocation = "mylocation";
    public static String mypref31 = "mysharedpreferences31";
    public static String mypref30 = "mysharedpreferences30";
    public static String myprefs32 = "mysharedpreferences32";
    public static String myprefs33 = "mysharedpreferences33";
    public static String myprefs41 = "mysharedpreferences41";
    public static String myprefs42 = "mysharedpreferences42";
    String prefValue, file;
    long sizeInBytes, sizeInMb;
    /**
     * Running byte total that folderSize() adds to; only finish() sets it back to 0.
     */
    long length = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting2);

        interstitialAdd = new InterstitialAdd(Main.this);

        interstitialAdd.showAdd();
        Log.d("Debug", "main oncreate");
        helper = new SqliteHelperClass(this);
        Log.d("Debug", "in MainActivity class");
        init();
        // Replaces any number, name and call type left in OutgoingCallReceiver's statics by an
        // earlier call, and gives Startvoice a new empty list.
        OutgoingCallReceiver.callerName="";
        OutgoingCallReceiver.CallTypeStatus="";
        OutgoingCallReceiver.outgoingNumber="";
        Startvoice.filesPath=new ArrayList<String>();
    }
    /**
     * Static and needing only a Context, so it can be called without this activity. It is true
     * only while the audio mode is MODE_IN_CALL, so modes such as MODE_NORMAL or
     * MODE_IN_COMMUNICATION give false.
     */
    public static boolean isCallActive(Context context){
        AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }
    private void init() {
        autoRecordToggle = (ToggleButton) findViewById(R.id.switch2);
        promptToggle = (ToggleButton) findViewById(R.id.switch3);
        unknownToggle = (ToggleButton) findViewById(R.id.switch4);
        autoListToggle = (ToggleButton) findViewById(R.id.switch5);
        // memory location
        Location_Text = (TextView) findViewById(R.id.location_text);
        formatText = (TextView) findViewById(R.id.secondText);
        autoRecordText = (TextView) findViewById(R.id.thirdtext);
        promptText = (TextView) findViewById(R.id.fourthText);
        unknownText = (TextView) findViewById(R.id.fifthText);

        autoListText = (TextView) findViewById(R.id.sixText);

        ChangePath = (TextView) findViewById(R.id.Change_path);


        // The label shows only the last path segment. For "/sdcard/Recording", idx points at the
        // final "/", substring gives "Recording", and the label reads "Recording Dir [Recording]".
        // A path ending in "/" gives an empty name, and a path with no "/" gives idx -1 and so the
        // whole path.
        String path= getRecordingPath();
        final int idx = path.lastIndexOf("/");
        String path1=path.substring(idx+1);
        Location_Text.setText("Recording Dir [" +path1+"]");
        final Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");
        final Typeface tfRegular = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");

        recordFormat = (TextView) findViewById(R.id.format);

        formatText.setTypeface(tf);
        autoRecordText.setTypeface(tf);
        promptText.setTypeface(tf);
        unknownText.setTypeface(tf);
        autoListText.setTypeface(tf);
        Location_Text.setTypeface(tf);
        recordFormat.setTypeface(tfRegular);
        recordFormat.setOnClickListener(this);
        ChangePath.setOnClickListener(this);

        // With nothing stored, getFormat returns " AMR", so the label reads "Recording format (
        // AMR)" until a format is picked in the dialog.
        formatText.setText("Recording format (" + getFormat() + ")");

        // Auto-record defaults to "autorecordon" when nothing is stored, so a fresh install starts
        // with autoRecordToggle on and unknownToggle/autoListToggle locked.
        if (getAutoRecord().equalsIgnoreCase("autorecordon")) {
            autoRecordToggle.setChecked(true);
            unknownToggle.setChecked(true);
            autoListToggle.setChecked(true);
            unknownToggle.setEnabled(false);
            autoListToggle.setEnabled(false);
        } else {
            autoRecordToggle.setChecked(false);
            unknownToggle.setEnabled(true);
            autoListToggle.setEnabled(true);
            unknownToggle.setChecked(false);
            autoListToggle.setChecked(false);
        }
        // getPrompt defaults to "oncall", which equalsIgnoreCase matches against "onCall", so
        // prompt starts checked on a fresh install.
        if (getPrompt().equalsIgnoreCase("onCall")) {
            promptToggle.setChecked(true);
        } else {
            promptToggle.setChecked(false);
        }
        // While auto-record is on, unknownToggle and autoListToggle keep the setChecked(true)
        // made just above in the auto-record branch, as the live listener shows them.
        if (getUnknown().equalsIgnoreCase("unknownoff")
                && !getAutoRecord().equalsIgnoreCase("autorecordon")) {
            unknownToggle.setChecked(false);
        } else {
            unknownToggle.setChecked(true);
        }
        if (getAutoList().equalsIgnoreCase("autolistoff")
                && !getAutoRecord().equalsIgnoreCase("autorecordon")) {
            autoListToggle.setChecked(false);
        } else {
            autoListToggle.setChecked(true);
        }

        // Listeners are attached only after the setChecked calls above, so restoring the saved
        // state in init() writes nothing back to preferences.
        DisplayData();

    }

    /**
     * Adds into the field length instead of a local, so results accumulate across calls until
     * finish() resets it. A nested directory adds its files to the same running total.
     * listFiles() returns null for a missing or unreadable directory, which throws here.
     */
    public float folderSize(File directory) {
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isFile())
                length += file.length();
            else
                folderSize(file);
        }
        return length;
    }

    private void DisplayData() {
        autoRecordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {

                    // Turning auto-record on stores unknown and autolist as off, after the
                    // setChecked(true) calls have fired the unknownToggle/autoListToggle listeners.
                    setAutoRecord("autorecordon");
                    unknownToggle.setChecked(true);
                    autoListToggle.setChecked(true);
                    setUnknown("unknownoff");
                    setAutoList("autolistoff");

                    // Disabling blocks user taps only. The prompt listener can still uncheck these
                    // toggles in code while they are disabled.
                    unknownToggle.setEnabled(false);
                    autoListToggle.setEnabled(false);
                    promptText.setTextColor(Color.GRAY);
                    unknownText.setTextColor(Color.GRAY);
                    autoListText.setTextColor(Color.GRAY);

                } else {
                    // Turning auto-record off unchecks unknownToggle and autoListToggle, whose
                    // listeners then store "unknownoff" and "autolistoff".
                    setAutoRecord("autorecordoff");
                    unknownToggle.setEnabled(true);
                    autoListToggle.setEnabled(true);
                    // These calls fire the unknownToggle and autoListToggle listeners even when
                    // the toggles were already enabled a moment ago, because the listeners react
                    // to any checked change.
                    unknownToggle.setChecked(false);
                    autoListToggle.setChecked(false);
                    promptText.setTextColor(Color.BLACK);
                    unknownText.setTextColor(Color.BLACK);
                    autoListText.setTextColor(Color.BLACK);
                }

            }
        });
        promptToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {

                    // Prompt mode stores unknown and autolist as off, and their toggles show it.
                    setPrompt("onCall");
                    setUnknown("unknownoff");
                    setAutoList("autolistoff");
                    // setChecked works on disabled toggles too, so with auto-record on these still
                    // uncheck them. Their listeners then write "unknownoff" and "autolistoff" a
                    // second time.
                    unknownToggle.setChecked(false);
                    autoListToggle.setChecked(false);
                } else {
                    // Turning prompt off only restores the text colours; the stored unknown and
                    // autolist values are left as they are.
                    setPrompt("offCall");
                    unknownText.setTextColor(Color.BLACK);
                    autoListText.setTextColor(Color.BLACK);
                }

            }
        });
        // Fires both for user taps and for setChecked calls made by the auto-record and prompt
        // listeners, so those listeners' writes pass through here as well.
        unknownToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    setUnknown("unknownon");

                } else {

                    setUnknown("unknownoff");

                }

            }
        });
        autoListToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    setAutoList("autoliston");
                } else {

                    setAutoList("autolistoff");

                }

            }
        });

    }

    /**
     * Reads the "pass" key that the dialog's radio listener in onClick writes.
     */
    public String getFormat() {
        SharedPreferences prefs = getSharedPreferences(myprefs33,
                modemulti);
        String format = prefs.getString("pass", " AMR");
        return format;
    }

    public String getAutoRecord() {
        SharedPreferences prefs = getSharedPreferences(mypref30,
                Context.MODE_MULTI_PROCESS);
        String getAutorecord = prefs.getString("auto", "autorecordon");
        return getAutorecord;
    }

    public String getPrompt() {
        SharedPreferences prefs = getSharedPreferences(myprefs32,
                Context.MODE_MULTI_PROCESS);
        String getPrompt = prefs.getString("promptCall", "oncall");
        return getPrompt;
    }

    public String getUnknown() {
        SharedPreferences prefs = getSharedPreferences(myprefs41,
                Context.MODE_MULTI_PROCESS);
        String getUnknown = prefs.getString("unknown", "unknownoff");
        return getUnknown;
    }

    public String getAutoList() {
        SharedPreferences prefs = getSharedPreferences(myprefs42,
                Context.MODE_MULTI_PROCESS);
        String getAutolist = prefs.getString("autolist", "autolistoff");
        return getAutolist;
    }

    /**
     * commit() writes synchronously on the calling thread, so a getter called right after, such as
     * getAutoRecord in init(), sees the new value.
     */
    public void setAutoRecord(String objString) {
        SharedPreferences prefs = getSharedPreferences(mypref30, modemulti);
        SharedPreferences.Editor pre = prefs.edit();
        pre.putString("auto", objString);
        pre.commit();

    }

    public void setPrompt(String objString) {
        SharedPreferences prefs = getSharedPreferences(myprefs32, modemulti);
        SharedPreferences.Editor pre = prefs.edit();
        pre.putString("promptCall", objString);
        pre.commit();

    }

    public void setUnknown(String objString) {
        SharedPreferences prefs = getSharedPreferences(myprefs41,
                modemulti);
        SharedPreferences.Editor pre = prefs.edit();
        pre.putString("unknown", objString);
        pre.commit();

    }

    public void setAutoList(String objString) {
        SharedPreferences prefs = getSharedPreferences(myprefs42,
                modemulti);
        SharedPreferences.Editor pre = prefs.edit();
        pre.putString("autolist", objString);
        pre.commit();

    }

    /**
     * KEYCODE_HOME is not delivered to apps, so in practice only Back and Enter reach
     * onBackPressed here, once: the key is not passed to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_HOME)
                || (keyCode == KeyEvent.KEYCODE_BACK)
                || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens HomeScreen as a new activity and then finishes this one; finish() also zeroes length.
     */
    public void onBackPressed() {
        Log.d("Debug", "onBackPressed");
        Intent i = new Intent(this, HomeScreen.class);
        startActivity(i);
        finish();

    }

    @Override
    public void finish() {
        Log.e("Onfinish", "called");
        // Zeroes the running total that folderSize() accumulates into.
        length =0;
        super.finish();
    }

    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.format:

           
            final Dialog dialog = new Dialog(Main.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);

            // Not cancelable, so Back and taps outside the dialog do nothing; only the OK and
            // Cancel buttons close it.
            dialog.setCancelable(false);

           
            final RadioGroup rg = (RadioGroup) dialog
                    .findViewById(R.id.radioGroup1);

           
            Button ok = (Button) dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // OK only rereads the stored value for the label. The radio listener has
                    // already saved any choice, so Cancel closes the dialog without reverting a
                    // selection.
                    formatText.setText("Recording format (" + getFormat() + ")");

                   
                    dialog.dismiss();

                }
            });


            Button cancel = (Button) dialog.findViewById(R.id.cancelDialog);
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            
            dialog.show();
            // Saves on every selection change, not on OK. The loop finds the child whose id equals
            // checkedId and stores that button's visible label verbatim under "pass". Each child
            // is cast to RadioButton, so any other view placed in radioGroup1 would throw a
            // ClassCastException here.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < rg.getChildCount(); i++) {
                        RadioButton btn = (RadioButton) rg.getChildAt(i);
                        if (btn.getId() == checkedId) {
                            prefValue = (String) btn.getText();

                            System.out.println(prefValue);

                            SharedPreferences prefs = getSharedPreferences(
                                    myprefs33,
                                    Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor pre = prefs.edit();
                            pre.putString("pass", prefValue);
                            pre.commit();

                        }
                    }
                }
            });
            break;
        case R.id.Change_path:
            // Location_Text is set only in init(), which runs from onCreate, so a folder chosen in
            // FileChooser shows in the label only after this activity is created again.
            Intent i = new Intent(Main.this, FileChooser.class);
            startActivity(i);
            break;
           
        }
    }
    /**
     * Deletes every file in the recording folder whose path contains "R_M"; errors are
     * logged and swallowed.
     */
    public void deleteUnsavedFile() {

        ArrayList<String> dir = new ArrayList<String>();
        ArrayList<String> dataPath1 = new ArrayList<String>();
        String UriString[] = {};

        try {

            // Throws when the recording folder is missing, and the catch below then swallows it,
            // so nothing is deleted.
            ArrayList<String> myList = getUriListForRecordings();

            UriString = myList.toArray(new String[myList.size()]);

            for (int l = 0; l < UriString.length; l++) {
                String nVPath = UriString[l].toString();
                // contains() checks the whole path, not just the file name. If the folder path
                // itself contains "R_M", every entry in that folder matches.
                if (nVPath.contains("R_M")) {
                    datadelete(nVPath);

                }
            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }
     /**
      * File.delete() returns false instead of throwing when removal fails, for example on a
      * non-empty directory. That result is not checked, so such failures leave no log entry.
      */
     public void datadelete(String str) throws FileNotFoundException {
  
           try {
           File fdelete = new File(str);
          fdelete.delete();
            }
            catch(Exception e)
            {
             Log.e("tag", e.getMessage());
          }
      }

      /**
       * Prefixes each entry name in the folder with the folder path, so subfolders are included as
       * well as files. An empty folder gives an empty list. When the path is missing or not a
       * directory, f.list() returns null and list.length throws a NullPointerException to the
       * caller.
       */
      public ArrayList<String> getUriListForRecordings() throws Exception {

          ArrayList<String> myList = new ArrayList<String>();

          // Lists the folder chosen through getRecordingPath().
          String imageDirectoryPath = getRecordingPath() + "/";

          File f = new File(imageDirectoryPath);
          String[] list = f.list();
          if (list.length != 0) {
              for (int i = 0; i < list.length; i++) {
                  try {
                      myList.add(imageDirectoryPath + list[i]);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
          }
          return myList;

      }
      /**
       * Uses the "path" stored under myprefLocation, or the external storage root plus
       * "/Recording" when none is stored. The folder is not checked for existence here.
       */
      public String getRecordingPath() {
            String path = null;
            String defaultPath = Environment.getExternalStorageDirectory()
                    .toString() + "/Recording";
            SharedPreferences af = getSharedPreferences(myprefLocation,
                    Context.MODE_MULTI_PROCESS);
            path = af.getString("path", defaultPath);
            return path;

        }
}
