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

/**
 * Settings screen for call recording: each toggle and the format choice is stored as a string in
 * its own SharedPreferences file, read back here on start.
 */
@SuppressWarnings("deprecation")
public class Main extends Activity implements OnClickListener {
    private ToggleButton s2, s3, s4, s5;
    TextView Location_Text;
    TextView second, third, forth, fifth, six, ChangePath;
    final DatabaseUserClass dbuser = new DatabaseUserClass(this);
    TextView format, recordFormat;
    public static SharedPreferences pref30;
    int modemulti;
    ProgressBar memory;
    SqliteHelperClass helper;
    SimpleCursorAdapter cursorAdapter;
    SQLiteDatabase database;
    Cursor cursor;
    TextView RecordingSize;
    InterstitialAdd interstitialAdd;
    public static String myprefLocation = "mylocation";
    public static String mypref31 = "mysharedpreferences31";
    public static String mypref30 = "mysharedpreferences30";
    public static String myprefs32 = "mysharedpreferences32";
    public static String myprefs33 = "mysharedpreferences33";
    public static String myprefs41 = "mysharedpreferences41";
    public static String myprefs42 = "mysharedpreferences42";
    String prefValue, file;
    long sizeInBytes, sizeInMb;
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
        OutgoingCallReceiver.callerName="";
        OutgoingCallReceiver.CallTypeStatus="";
        OutgoingCallReceiver.outgoingNumber="";
        Startvoice.filesPath=new ArrayList<String>();
    }
    public static boolean isCallActive(Context context){
        AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }
    private void init() {
        s2 = (ToggleButton) findViewById(R.id.switch2);
        s3 = (ToggleButton) findViewById(R.id.switch3);
        s4 = (ToggleButton) findViewById(R.id.switch4);
        s5 = (ToggleButton) findViewById(R.id.switch5);
        Location_Text = (TextView) findViewById(R.id.location_text);// memory
                                                                    // location
        second = (TextView) findViewById(R.id.secondText);
        third = (TextView) findViewById(R.id.thirdtext);
        forth = (TextView) findViewById(R.id.fourthText);
        fifth = (TextView) findViewById(R.id.fifthText);

        six = (TextView) findViewById(R.id.sixText);

        ChangePath = (TextView) findViewById(R.id.Change_path);


        // Shows only the last path segment, e.g. "/storage/emulated/0/Recording" gives
        // "Recording"; a path ending in "/" gives an empty name.
        String path= getRecordingPath();
        final int idx = path.lastIndexOf("/");
        String path1=path.substring(idx+1);
        Location_Text.setText("Recording Dir [" +path1+"]");
        final Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");
        final Typeface tfRegular = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");

        recordFormat = (TextView) findViewById(R.id.format);

        second.setTypeface(tf);
        third.setTypeface(tf);
        forth.setTypeface(tf);
        fifth.setTypeface(tf);
        six.setTypeface(tf);
        Location_Text.setTypeface(tf);
        recordFormat.setTypeface(tfRegular);
        recordFormat.setOnClickListener(this);
        ChangePath.setOnClickListener(this);

        second.setText("Recording format (" + getFormat() + ")");

        // Auto-record defaults to "autorecordon" when nothing is stored, so a fresh install starts
        // with s2 on and s4/s5 locked.
        if (getAutoRecord().equalsIgnoreCase("autorecordon")) {
            s2.setChecked(true);
            s4.setChecked(true);
            s5.setChecked(true);
            s4.setEnabled(false);
            s5.setEnabled(false);
        } else {
            s2.setChecked(false);
            s4.setEnabled(true);
            s5.setEnabled(true);
            s4.setChecked(false);
            s5.setChecked(false);
        }
        // The stored default is "oncall" while the setter writes "onCall"; the ignore-case compare
        // lets both match.
        if (getPrompt().equalsIgnoreCase("onCall")) {
            s3.setChecked(true);
        } else {
            s3.setChecked(false);
        }
        // While auto-record is on, s4 and s5 keep the setChecked(true) made just above in the
        // auto-record branch, as the live listener shows them.
        if (getUnknown().equalsIgnoreCase("unknownoff")
                && !getAutoRecord().equalsIgnoreCase("autorecordon")) {
            s4.setChecked(false);
        } else {
            s4.setChecked(true);
        }
        if (getAutoList().equalsIgnoreCase("autolistoff")
                && !getAutoRecord().equalsIgnoreCase("autorecordon")) {
            s5.setChecked(false);
        } else {
            s5.setChecked(true);
        }

        // Listeners are attached only after the initial setChecked calls, so restoring state here
        // does not write anything back to preferences.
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
        s2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {

                    // Turning auto-record on stores unknown and autolist as off, after the
                    // setChecked(true) calls have fired the s4/s5 listeners.
                    setAutoRecord("autorecordon");
                    s4.setChecked(true);
                    s5.setChecked(true);
                    setUnknown("unknownoff");
                    setAutoList("autolistoff");

                    s4.setEnabled(false);
                    s5.setEnabled(false);
                    forth.setTextColor(Color.GRAY);
                    fifth.setTextColor(Color.GRAY);
                    six.setTextColor(Color.GRAY);

                } else {
                    // Turning auto-record off unchecks s4 and s5, whose listeners then store
                    // "unknownoff" and "autolistoff".
                    setAutoRecord("autorecordoff");
                    s4.setEnabled(true);
                    s5.setEnabled(true);
                    s4.setChecked(false);
                    s5.setChecked(false);
                    forth.setTextColor(Color.BLACK);
                    fifth.setTextColor(Color.BLACK);
                    six.setTextColor(Color.BLACK);
                }

            }
        });
        s3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {

                    // Prompt mode stores unknown and autolist as off, and the s4/s5 toggles show it.
                    setPrompt("onCall");
                    setUnknown("unknownoff");
                    setAutoList("autolistoff");
                    s4.setChecked(false);
                    s5.setChecked(false);
                } else {
                    setPrompt("offCall");
                    fifth.setTextColor(Color.BLACK);
                    six.setTextColor(Color.BLACK);
                }

            }
        });
        s4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
        s5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
     * modemulti is never assigned, so it is 0 (MODE_PRIVATE); the same file is opened elsewhere
     * with MODE_MULTI_PROCESS. Default " AMR" keeps a leading space.
     */
    public String getFormat() {
        SharedPreferences affz = getSharedPreferences(myprefs33,
                modemulti);
        String getFromat = affz.getString("pass", " AMR");
        return getFromat;
    }

    public String getAutoRecord() {
        SharedPreferences afr = getSharedPreferences(mypref30,
                Context.MODE_MULTI_PROCESS);
        String getAutorecord = afr.getString("auto", "autorecordon");
        return getAutorecord;
    }

    public String getPrompt() {
        SharedPreferences afe = getSharedPreferences(myprefs32,
                Context.MODE_MULTI_PROCESS);
        String getPrompt = afe.getString("promptCall", "oncall");
        return getPrompt;
    }

    public String getUnknown() {
        SharedPreferences afs = getSharedPreferences(myprefs41,
                Context.MODE_MULTI_PROCESS);
        String getUnknown = afs.getString("unknown", "unknownoff");
        return getUnknown;
    }

    public String getAutoList() {
        SharedPreferences afv = getSharedPreferences(myprefs42,
                Context.MODE_MULTI_PROCESS);
        String getAutolist = afv.getString("autolist", "autolistoff");
        return getAutolist;
    }

    /**
     * Setters use commit(), which writes synchronously, so the value is on disk before another
     * process rereads it.
     */
    public void setAutoRecord(String objString) {
        SharedPreferences afh1 = getSharedPreferences(mypref30, modemulti);
        SharedPreferences.Editor pre = afh1.edit();
        pre.putString("auto", objString);
        pre.commit();

    }

    public void setPrompt(String objString) {
        SharedPreferences affel = getSharedPreferences(myprefs32, modemulti);
        SharedPreferences.Editor pre = affel.edit();
        pre.putString("promptCall", objString);
        pre.commit();

    }

    public void setUnknown(String objString) {
        SharedPreferences myprefesunkonown = getSharedPreferences(myprefs41,
                modemulti);
        SharedPreferences.Editor pre = myprefesunkonown.edit();
        pre.putString("unknown", objString);
        pre.commit();

    }

    public void setAutoList(String objString) {
        SharedPreferences myprefesauto = getSharedPreferences(myprefs42,
                modemulti);
        SharedPreferences.Editor pre = myprefesauto.edit();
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
     * Back always returns to HomeScreen rather than the previous activity, then closes this one.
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
        // Clears the running total that folderSize() accumulates into.
        length =0;
        super.finish();
    }

    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.format:

           
            final Dialog dialog = new Dialog(Main.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);

            dialog.setCancelable(false);

           
            // The radio listener is set after show(); each selection is saved at once, so Cancel
            // does not undo a format already picked.
            final RadioGroup rg = (RadioGroup) dialog
                    .findViewById(R.id.radioGroup1);

           
            Button ok = (Button) dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // OK only refreshes the label from the stored value; saving already happened
                    // in the radio listener.
                    second.setText("Recording format (" + getFormat() + ")");

                   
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
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < rg.getChildCount(); i++) {
                        RadioButton btn = (RadioButton) rg.getChildAt(i);
                        if (btn.getId() == checkedId) {
                            // The button's visible text is stored as the format, so the label text
                            // and the stored value must stay identical.
                            prefValue = (String) btn.getText();

                            System.out.println(prefValue);

                            SharedPreferences afh1 = getSharedPreferences(
                                    myprefs33,
                                    Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor pre = afh1.edit();
                            pre.putString("pass", prefValue);
                            pre.commit();

                        }
                    }
                }
            });
            break;
        case R.id.Change_path:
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

            ArrayList<String> myList = getUriListForRecordings();

            UriString = myList.toArray(new String[myList.size()]);

            for (int l = 0; l < UriString.length; l++) {
                String nVPath = UriString[l].toString();
                if (nVPath.contains("R_M")) {
                    datadelete(nVPath);

                }
            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }
     public void datadelete(String str) throws FileNotFoundException {
  
           try {
           File fdelete = new File(str);
          // The boolean from delete() is ignored, so a file that cannot be removed fails silently.
          fdelete.delete();
            }
            catch(Exception e)
            {
             Log.e("tag", e.getMessage());
          }
      }

      public ArrayList<String> getUriListForRecordings() throws Exception {

          ArrayList<String> myList = new ArrayList<String>();

          // Lists the folder chosen through getRecordingPath().
          String imageDirectoryPath = getRecordingPath() + "/";

          File f = new File(imageDirectoryPath);
          String[] list = f.list();
          // list() returns null if the folder does not exist, which throws and is caught by the
          // caller.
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
       * Returns the folder picked in FileChooser if stored, else external storage plus
       * "/Recording".
       */
      public String getRecordingPath() {
            String citypath = null;
            String defaultPath = Environment.getExternalStorageDirectory()
                    .toString() + "/Recording";
            SharedPreferences af = getSharedPreferences(myprefLocation,
                    Context.MODE_MULTI_PROCESS);
            citypath = af.getString("path", defaultPath);
            return citypath;

        }
}
