/*
 * Records audio to a new file each time the service is started, and stops and releases the
 * recorder when the service is destroyed. onCreate stores the start time in the static timestamp.
 * onStart reads the target folder from the mylocation preferences and the output format from
 * mysharedpreferences33, creates a uniquely named file, appends its name to the static filesPath
 * list and starts recording. onDestroy computes the elapsed seconds and appends them to the static
 * recordDuration list. Those static lists and fields live for the whole process and are visible to
 * other code in the package.
 */
package com.melnorex.callrecorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Startvoice extends Service {
    static final int ERROR = -1;
    /**
     * The extension is only part of the file name; the bytes written follow the format chosen in
     * onStart.
     */
    static final String SAMPLE_EXTENSION = ".mp3";
    static final String SAMPLE_PREFIX = "R_M";
    public static String defaultPath;
    static boolean isServiceRunning = false;
    public static SharedPreferences prefs32;
    public static boolean start = false;
    /**
     * Epoch milliseconds set in onCreate and read in onDestroy to compute recordTime.
     */
    static long timestamp = 0L;
    int recordTime = 0;
    long timestamp1 = 0;
    MediaRecorder mRecorder;
    File mSampleFile = null;
    public static String mypref33 = "mysharedpreferences33";
    /**
     * File names without their folder, added in onStart in creation order; recordDuration receives
     * the matching seconds in onDestroy.
     */
    public static ArrayList<String> filesPath = new ArrayList<>();
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    public static String path;
    public static String myprefLocation = "mylocation";
    public static ArrayList<String> recordDuration = new ArrayList<>();
    byte[] decode;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("Debug", "in Startvoice oncreate");
        // Fallback folder returned by getRecordingPath when no path has been saved.
        defaultPath = Environment.getExternalStorageDirectory().toString() + "/Recording";
        isServiceRunning = true;
        timestamp = System.currentTimeMillis();
        Log.e("Debug", "Startvoice oncreate timestamp  " + timestamp);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try {
            Log.e("Debug", "on Destroy");
            // A recorder that never started or already stopped throws here; it is still reset and
            // released, and its duration still counted.
            try {
                this.mRecorder.stop();
            } catch (RuntimeException e) {
            }
            // If onStart never built a recorder, mRecorder is null here; the outer catch swallows
            // the failure and no duration is added.
            this.mRecorder.reset();
            this.mRecorder.release();
            this.timestamp1 = System.currentTimeMillis();
            // Integer division truncates: a start at 1,000 ms and an end at 62,900 ms gives 61,900
            // / 1000 = 61 seconds.
            this.recordTime = (int) ((this.timestamp1 - timestamp) / 1000);
            Log.e("Debug", String.valueOf(this.recordTime));
            // One entry per recording, so it lines up with filesPath. An exception from reset or
            // release skips it.
            recordDuration.add(String.valueOf(this.recordTime));
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Stores the folder under key path; commit writes synchronously before returning.
     */
    public void setRecordingPath(String path2) {
        // Values written from other processes are re-read.
        SharedPreferences myprefs = getSharedPreferences(myprefLocation, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor myeditor = myprefs.edit();
        myeditor.putString("path", path2);
        myeditor.commit();
    }

    /**
     * Returns the saved folder, or defaultPath when none is saved; defaultPath is only set once
     * onCreate has run.
     */
    public String getRecordingPath() {
        SharedPreferences myprefs = getSharedPreferences(myprefLocation, Context.MODE_MULTI_PROCESS);
        return myprefs.getString("path", defaultPath);
    }

    @Override
    public void onStart(Intent intent, int startid) {
        // Clearing mSampleFile makes the check below build a new file on every start.
        this.mSampleFile = null;
        if (this.mSampleFile == null) {
            String newFolder = getRecordingPath();
            Log.e("Debug", "Recording path is :" + newFolder);
            File myNewFolder = new File(newFolder);
            // mkdirs creates missing parent folders too, so createTempFile below has a folder.
            if (!myNewFolder.exists()) {
                myNewFolder.mkdirs();
            }
            if (myNewFolder != null) {
                try {
                    // createTempFile inserts a generated unique part between R_M and .mp3, so
                    // repeated starts do not overwrite earlier recordings.
                    this.mSampleFile = File.createTempFile(SAMPLE_PREFIX, SAMPLE_EXTENSION, myNewFolder);
                    String file = this.mSampleFile.toString();
                    Log.e("Debug", "mSample file path is :" + file);
                    // Keeps only the text after the last slash, so /storage/Recording/R_M123.mp3
                    // becomes R_M123.mp3.
                    int i = file.lastIndexOf("/");
                    path = file.substring(i + 1);
                    filesPath.add(path);
                    Log.d("Debug", file);
                } catch (IOException e) {
                    // On failure mSampleFile stays null, so no recorder is built and nothing is
                    // added to filesPath.
                    Toast.makeText(getApplicationContext(), "Error in call recording ", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (this.mSampleFile != null) {
            SharedPreferences prefs = getSharedPreferences(mypref33, Context.MODE_MULTI_PROCESS);
            // An unset pass key falls back to AMR_NB.
            String format = prefs.getString("pass", "AMR_NB");
            try {
                this.mRecorder = new MediaRecorder();
                // MediaRecorder requires this order: audio source, output format, encoder, output
                // file, prepare, then start; calling these out of order throws
                // IllegalStateException.
                this.mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            } catch (Exception e1) {
                Toast.makeText(getApplicationContext(), "Your Device does not support Call Recording", Toast.LENGTH_SHORT).show();
                return;
            }
            // Any other value gets the DEFAULT output format. The encoder is always AMR_NB.
            if (format.equalsIgnoreCase("AMR") || format.equalsIgnoreCase("AMR_NB")) {
                this.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            } else if (format.equalsIgnoreCase("MPEG")) {
                this.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            } else if (format.equalsIgnoreCase("3GPP")) {
                this.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            } else {
                this.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            }
            this.mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                this.mRecorder.setOutputFile(this.mSampleFile.getAbsolutePath());
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            }
            // 18,000,000 ms is five hours; reaching it raises an info event handled by the
            // listener below.
            this.mRecorder.setMaxDuration(18000000);
            // A recorder that fails to prepare is not started; onDestroy still releases it.
            try {
                this.mRecorder.prepare();
            } catch (IllegalStateException e3) {
                e3.printStackTrace();
                return;
            } catch (IOException e4) {
                e4.printStackTrace();
                return;
            }
            this.mRecorder.start();
            // Any info event, including the max-duration limit, stops, resets and releases the
            // recorder, ignoring failures.
            this.mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    try {
                        Startvoice.this.mRecorder.stop();
                        Startvoice.this.mRecorder.reset();
                        Startvoice.this.mRecorder.release();
                    } catch (Exception e5) {
                    }
                }
            });
            // On a recorder error the same teardown runs; the toast shows only if that teardown
            // itself throws.
            this.mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    try {
                        Startvoice.this.mRecorder.stop();
                        Startvoice.this.mRecorder.reset();
                        Startvoice.this.mRecorder.release();
                    } catch (Exception e5) {
                        Toast.makeText(Startvoice.this.getApplicationContext(), "Error in call recording ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
