/*
 * Runs whole phone calls through the app under Robolectric. A call is played by setting the shadow
 * telephony state and number, sending phone-state or outgoing-call broadcasts and letting
 * PhoneHost settle; the app then starts RecordingScreen, which the test builds from that very
 * intent. A hang-up adds a call-log row and goes idle. Results are read from the recording folder
 * on external storage, from the record table through SqliteHelperClass, and from the services
 * PhoneHost reports as running. Settings are written straight into the preference files the app
 * reads.
 */
package com.melnorex.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    PhoneHost phone;
    ShadowTelephonyManager telephony;
    AudioManager audio;
    /**
     * Every test counts recordings here; it is the same folder FileChooser falls back to when no
     * path is stored.
     */
    File folder = new File(Environment.getExternalStorageDirectory(), "Recording");
    /**
     * Kept so a test can drive the screen's later lifecycle (pause, resume, destroy) after pickUp
     * returns.
     */
    ActivityController<RecordingScreen> screenLife;

    /** A new process: the app's static call state starts as the class files give it. */
    @Before
    public void freshProcess() {
        // Each static the app keeps between calls is set back before PhoneHost is built; a field
        // left out may hold what an earlier test in the same run stored.
        disconnectcall.filenamechange = null;
        disconnectcall.newcall = false;
        disconnectcall.disconnect = false;
        disconnectcall.offhookCall = false;
        disconnectcall.dir = null;
        RecordingScreen.isclicked1 = true;
        RecordingScreen.i = 0;
        Startvoice.filesPath = new ArrayList<>();
        Startvoice.recordDuration = new ArrayList<>();
        OutgoingCallReceiver.outgoingNumber = null;
        OutgoingCallReceiver.callerName = null;
        OutgoingCallReceiver.CallTypeStatus = null;
        phone = new PhoneHost();
        // The shadow lets a test set the call state and number that TelephonyManager reports.
        telephony = shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE));
        audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
    }

    private void setting(String file, String key, String value) {
        // commit writes the value before returning, so it is in place before the call starts.
        phone.app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Rings and picks up an incoming call; returns the recording screen the app opens. */
    private RecordingScreen pickUp(String number) {
        // The state is set before the broadcast, so the receiver reads the ringing number; audio
        // goes to MODE_IN_CALL before the state turns off-hook.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        phone.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        phone.settle();
        audio.setMode(AudioManager.MODE_IN_CALL);
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        return openScreen();
    }

    private RecordingScreen openScreen() {
        phone.settle();
        // The next started activity must be RecordingScreen; building the screen from that intent
        // hands it the extras the app put in.
        Intent screen = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(RecordingScreen.class.getName(), screen.getComponent().getClassName());
        screenLife = Robolectric.buildActivity(RecordingScreen.class, screen).setup();
        phone.settle();
        return screenLife.get();
    }

    /** The call ends; the phone's call log gets its row as the call is put down. */
    private void hangUp(String name, String number, int type, long seconds) {
        // The call-log row goes in before the state turns idle, so it is there when the app reacts
        // to the hang-up.
        phone.callLog.add(name, number, type, seconds, System.currentTimeMillis());
        audio.setMode(AudioManager.MODE_NORMAL);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        phone.settle();
    }

    private String[] recordings() {
        String[] names = folder.list();
        // File.list gives null when the folder does not exist yet; an empty array lets a count
        // read 0.
        return names == null ? new String[0] : names;
    }

    private Cursor rows() {
        SQLiteDatabase db = new SqliteHelperClass(phone.app).getReadableDatabase();
        // Tests read columns by index in this order: 0 Name, 1 Number, 2 calltype, 3 Duration, 4
        // File, 5 path.
        return db.rawQuery("select Name, Number, calltype, Duration, File, path from record", null);
    }

    @Test
    public void incomingCallIsRecordedStoredRenamedAndSummarised() {
        phone.contacts.add("Ann", "5550001", null);
        pickUp("5550001");
        // While the call is up, Startvoice runs and one file whose name starts with "R_M" exists.
        assertTrue(phone.isRunning(Startvoice.class));
        assertEquals(1, recordings().length);
        assertTrue(recordings()[0].startsWith("R_M"));

        hangUp("Ann", "5550001", CallLog.Calls.INCOMING_TYPE, 65);

        assertFalse(phone.isRunning(Startvoice.class));
        assertFalse(phone.isRunning(disconnectcall.class));
        Cursor row = rows();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Ann", row.getString(0));
        assertEquals("5550001", row.getString(1));
        assertEquals("INCOMING", row.getString(2));
        String file = row.getString(4);
        // After the hang-up the file is renamed to "0_", the number, then more text, ending
        // ".mp3". The row's path is the folder joined with that name, and the folder holds just
        // that one file.
        assertTrue(file, file.startsWith("0_5550001_") && file.endsWith(".mp3"));
        assertEquals(folder + "/" + file, row.getString(5));
        assertEquals(1, recordings().length);
        assertEquals(file, recordings()[0]);
        Intent summary = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(CallSummary.class.getName(), summary.getComponent().getClassName());
        // The summary opens with flag "RecordingScreen" and the stored file name.
        assertEquals("RecordingScreen", summary.getStringExtra("flag"));
        assertEquals(file, summary.getStringExtra("file"));
    }

    @Test
    public void aCallRecordedInTwoPartsIsStoredOnceUnderItsOwnNumber() {
        // An older log row for another number is already present; both stored rows must still
        // carry 5550013.
        phone.callLog.add("Old", "5550099", CallLog.Calls.INCOMING_TYPE, 40, System.currentTimeMillis());
        RecordingScreen screen = pickUp("5550013");
        // The first click on start stops recording and the second restarts it, so the call is kept
        // as two rows.
        screen.findViewById(R.id.start).performClick();
        phone.settle();
        screen.findViewById(R.id.start).performClick();
        phone.settle();
        hangUp(null, "5550013", CallLog.Calls.INCOMING_TYPE, 30);
        Cursor row = rows();
        assertEquals(2, row.getCount());
        while (row.moveToNext()) {
            assertEquals("5550013", row.getString(1));
        }
    }

    @Test
    public void eachPhoneStateBroadcastLeavesOneListener() {
        // Three broadcasts go out and the main looper runs them; the first loop then drains the
        // services started so far.
        for (int i = 0; i < 3; i++) {
            phone.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(phone.app).getNextStartedService() != null) {
        }
        // One ringing state change must start exactly one service, so the three broadcasts left
        // one listener, not three.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550010");
        int starts = 0;
        while (shadowOf(phone.app).getNextStartedService() != null) {
            starts++;
        }
        assertEquals(1, starts);
    }

    @Test
    public void theScreenLetsGoOfTheWakeLockAndItsThread() throws Exception {
        RecordingScreen screen = pickUp("5550011");
        // Two pause and resume rounds; after the hang-up the wake lock is released, and after
        // destroy the countDown thread ends within a 3000 ms join.
        screenLife.pause().resume().pause().resume();
        hangUp("Eve", "5550011", CallLog.Calls.INCOMING_TYPE, 20);
        assertFalse(screen.wl.isHeld());
        screenLife.destroy();
        screen.countDown.join(3000);
        assertFalse(screen.countDown.isAlive());

        // A second call: audio back to normal while the screen is up, then a pause makes the
        // screen finish without the wake lock held.
        screen = pickUp("5550012");
        audio.setMode(AudioManager.MODE_NORMAL);
        screenLife.pause();
        assertTrue(screen.isFinishing());
        assertFalse(screen.wl.isHeld());
    }

    @Test
    public void outgoingCallTakesNumberAndNameFromTheDialledCall() {
        phone.contacts.add("Bob", "5550002", null);
        // The dialled number rides in EXTRA_PHONE_NUMBER; the later off-hook state gives an empty
        // number, so the screen's number, name (Bob, from contacts) and type must come from the
        // dialled call.
        Intent dialled = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        dialled.putExtra(Intent.EXTRA_PHONE_NUMBER, "5550002");
        phone.app.sendBroadcast(dialled);
        phone.settle();
        audio.setMode(AudioManager.MODE_IN_CALL);
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        phone.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        RecordingScreen screen = openScreen();
        assertEquals("5550002", screen.getIntent().getStringExtra("phone_number"));
        assertEquals("Bob", screen.getIntent().getStringExtra("displayname"));
        assertEquals("OUTGOING", screen.getIntent().getStringExtra("callType"));

        hangUp("Bob", "5550002", CallLog.Calls.OUTGOING_TYPE, 30);

        Cursor row = rows();
        row.moveToFirst();
        assertEquals("5550002", row.getString(1));
        assertEquals("OUTGOING", row.getString(2));
    }

    @Test
    public void withThePromptOnYesRecordsAndNoDoesNot() {
        // Nothing stored for the prompt: Settings shows it on.
        setting(Main.mypref30, "auto", "autorecordoff");
        // With auto record off and the prompt on, picking up starts no recording; the screen asks
        // through DialogActivity for a result.
        RecordingScreen screen = pickUp("5550003");
        assertFalse(phone.isRunning(Startvoice.class));
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        // DialogActivity.dialog is a static field, read after setup has shown the dialog.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        // "No" finishes the dialog and leaves nothing recorded.
        DialogActivity.dialog.findViewById(R.id.dialogno).performClick();
        phone.settle();
        assertTrue(dialog.isFinishing());
        assertFalse(phone.isRunning(Startvoice.class));
        assertEquals(0, recordings().length);

        // A new DialogActivity from the same intent; "yes" sets result code 2 and starts a
        // recording, leaving one file.
        dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        DialogActivity.dialog.findViewById(R.id.dialogyas).performClick();
        phone.settle();
        assertEquals(2, shadowOf(dialog).getResultCode());
        assertTrue(phone.isRunning(Startvoice.class));
        assertEquals(1, recordings().length);
    }

    @Test
    public void autoRecordListRecordsOnlyListedNumbers() {
        // Auto record off, the list on and the prompt off: only 5550004 is in the list table, so
        // 5550005 is not recorded and 5550004 is.
        setting(Main.mypref30, "auto", "autorecordoff");
        setting(Main.myprefs42, "autolist", "autoliston");
        setting(Main.myprefs32, "promptCall", "offCall");
        new DataManipulation(phone.app).insert("Cy", "5550004");
        pickUp("5550005");
        assertFalse(phone.isRunning(Startvoice.class));
        // The unlisted call is hung up before the listed one rings.
        hangUp(null, "5550005", CallLog.Calls.INCOMING_TYPE, 5);
        assertEquals(0, recordings().length);

        pickUp("5550004");
        assertTrue(phone.isRunning(Startvoice.class));
        assertEquals(1, recordings().length);
    }

    @Test
    public void unknownCallerRecordingRecordsOnlyCallersWithNoName() {
        // Unknown-caller recording on and the prompt off: Di is a contact and is not recorded,
        // while 5550007 has no contact and is.
        setting(Main.mypref30, "auto", "autorecordoff");
        setting(Main.myprefs41, "unknown", "unknownon");
        setting(Main.myprefs32, "promptCall", "offCall");
        phone.contacts.add("Di", "5550006", null);
        pickUp("5550006");
        assertFalse(phone.isRunning(Startvoice.class));
        hangUp("Di", "5550006", CallLog.Calls.INCOMING_TYPE, 5);

        pickUp("5550007");
        assertTrue(phone.isRunning(Startvoice.class));
        assertEquals(1, recordings().length);
    }

    @Test
    public void screenButtonsStopAndRestartRecordingMuteSpeakerAndOpenContactsAndSms() {
        RecordingScreen screen = pickUp("5550009");
        // The first click on start stops recording and the second restarts it, leaving two files.
        screen.findViewById(R.id.start).performClick();
        phone.settle();
        assertFalse(phone.isRunning(Startvoice.class));
        screen.findViewById(R.id.start).performClick();
        phone.settle();
        assertTrue(phone.isRunning(Startvoice.class));
        assertEquals(2, recordings().length);

        // Mute turns the microphone mute on, speaker the speakerphone, contacts starts a PICK for
        // a result, Sms a view of the mms-sms type, and hide moves the task back.
        screen.findViewById(R.id.mute).performClick();
        assertTrue(audio.isMicrophoneMute());
        screen.findViewById(R.id.speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        screen.findViewById(R.id.contacts).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        screen.findViewById(R.id.Sms).performClick();
        assertEquals("vnd.android-dir/mms-sms", shadowOf(screen).getNextStartedActivity().getType());
        screen.findViewById(R.id.hide).performClick();
        assertTrue(shadowOf(screen).isTaskMovedToBack());
    }

    @Test
    public void screenShowsTheFolderSizeAndEndCallAndKeypadDoNotCrash() throws Exception {
        // Two subfolders each get a file of 1048576 bytes; setLength makes it that long without
        // writing data.
        for (String sub : new String[] { "old", "new" }) {
            new File(folder, sub).mkdirs();
            try (RandomAccessFile f = new RandomAccessFile(new File(folder, sub + "/a.mp3"), "rw")) {
                f.setLength(1048576);
            }
        }
        RecordingScreen screen = pickUp("5550008");
        // The space shown counts files in the subfolders too: 2 × 1048576 bytes is shown as "2MB".
        assertEquals("2MB", ((TextView) screen.findViewById(R.id.RecordingSpace)).getText().toString());
        screen.findViewById(R.id.keypad).performClick();
        // Stop ends Startvoice but leaves the screen open; keypad before it must not throw.
        screen.findViewById(R.id.stop).performClick();
        phone.settle();
        assertFalse(phone.isRunning(Startvoice.class));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void bootClearsTheCallFlagsAndStopsTheService() {
        // disconnectcall is started and four of its flags set; the boot broadcast must clear all
        // four and stop the service.
        phone.app.startService(new Intent(phone.app, disconnectcall.class));
        phone.settle();
        assertTrue(phone.isRunning(disconnectcall.class));
        disconnectcall.newcall = true;
        disconnectcall.offhookCall = true;
        disconnectcall.disconnect = true;
        disconnectcall.fromIncoming = true;
        phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        phone.settle();
        assertFalse(disconnectcall.newcall || disconnectcall.offhookCall
                || disconnectcall.disconnect || disconnectcall.fromIncoming);
        assertFalse(phone.isRunning(disconnectcall.class));
    }
}
