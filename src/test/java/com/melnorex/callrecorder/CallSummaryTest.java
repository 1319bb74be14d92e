/*
 * Opens the call summary in its two modes and checks what it shows, stores and starts.
 * fromRecordings stores a record row first and opens with flag "Record", the full path and a text
 * duration; afterACall opens with flag "RecordingScreen", only the file name and a duration in
 * milliseconds, and stores no row itself. Each test starts from an empty file made in the
 * recording folder, and results are read from the record table, the folder and the screens the
 * summary started.
 */
package com.melnorex.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallSummaryTest {
    Context app = RuntimeEnvironment.getApplication();
    File folder = new File(Environment.getExternalStorageDirectory(), "Recording");
    /**
     * Named in the "0_<number>_... .mp3" form that a finished call is given.
     */
    File recording = new File(folder, "0_5550001_Mon__05_Feb_2024_14_30_00.mp3");

    @Before
    public void aRecordedCall() throws Exception {
        disconnectcall.filenamechange = null;
        disconnectcall.newcall = false;
        // The host is made and dropped; only what its constructor sets up is used.
        new PhoneHost();
        folder.mkdirs();
        // An empty file is enough for the renames and deletes checked here.
        recording.createNewFile();
    }

    private void stored() {
        // One row for the file, with its name and then its full path as the last two values.
        new DatabaseUserClass(app).insert("Ann", "5550001", "INCOMING", new Date(), "65",
                recording.getName(), "" + System.currentTimeMillis(), recording.getPath());
    }

    private CallSummary fromRecordings(String name) {
        stored();
        // The text duration " 00:01:05" is shown as given, leading space included.
        Intent open = new Intent(app, CallSummary.class).putExtra("name", name)
                .putExtra("duration", " 00:01:05").putExtra("file", recording.getPath())
                .putExtra("phonenumber", "5550001").putExtra("flag", "Record");
        return Robolectric.buildActivity(CallSummary.class, open).setup().get();
    }

    private CallSummary afterACall() {
        // 65_000L ms is 65 seconds, shown as "00:01:05".
        Intent open = new Intent(app, CallSummary.class).putExtra("name", "Ann")
                .putExtra("duration", 65_000L).putExtra("file", recording.getName())
                .putExtra("phonenumber", "5550001").putExtra("flag", "RecordingScreen");
        return Robolectric.buildActivity(CallSummary.class, open).setup().get();
    }

    private static String text(CallSummary summary, int id) {
        return ((TextView) summary.findViewById(id)).getText().toString();
    }

    /** The screens it opened, in order. */
    private static String opened(CallSummary summary) {
        String names = "";
        Intent next;
        // Each name is put in front, turning the order intents are read back into the order they
        // were started; short class names start with "." inside the app's package, e.g. ".Record
        // .SpaceActivity".
        while ((next = shadowOf(summary).getNextStartedActivity()) != null) {
            names = next.getComponent().getShortClassName() + " " + names;
        }
        return names.trim();
    }

    private Cursor rows() {
        // Read by index: 0 File, 1 path, 2 note.
        return new SqliteHelperClass(app).getReadableDatabase()
                .rawQuery("select File, path, note from record", null);
    }

    private static void rename(CallSummary summary, String to) {
        summary.findViewById(R.id.rename2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(to);
        dialog.findViewById(R.id.submit).performClick();
    }

    @Test
    public void fromRecordingsItShowsTheCallAndOkGoesBackToTheList() {
        CallSummary summary = fromRecordings("Ann");
        assertEquals("Ann", text(summary, R.id.contactName));
        assertEquals("5550001", text(summary, R.id.contactNumber));
        assertEquals(" 00:01:05", text(summary, R.id.callduration));
        assertEquals(recording.getName(), text(summary, R.id.fileNameText));
        ImageView photo = summary.findViewById(R.id.contactPhoto);
        // With no contact photo the summary shows the profile drawable.
        assertEquals(R.drawable.profile,
                shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromResId());
        summary.findViewById(R.id.adduserok).performClick();
        assertEquals(".Record .SpaceActivity", opened(summary));
        // When the name passed is the number itself, "No Name" is shown.
        assertEquals("No Name", text(fromRecordings("5550001"), R.id.contactName));
    }

    @Test
    public void afterACallItShowsTheCallAndOkStoresTheRowDisconnectcallDidNot() {
        CallSummary summary = afterACall();
        assertEquals("Ann", text(summary, R.id.contactName));
        assertEquals("00:01:05", text(summary, R.id.callduration));
        assertEquals(recording.getName(), text(summary, R.id.fileNameText));
        ((EditText) summary.findViewById(R.id.noteedit)).setText("call back");
        // Back stores the row, with the note typed, before finishing; only SpaceActivity is
        // started.
        PhoneHost.pressBack(summary);
        Cursor row = rows();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(recording.getName(), row.getString(0));
        // The full path is stored though only the file name was passed.
        assertEquals(recording.getPath(), row.getString(1));
        assertEquals("call back", row.getString(2));
        assertTrue(summary.isFinishing());
        assertEquals(".SpaceActivity", opened(summary));
    }

    @Test
    public void theNoteIsStoredAndShownNextTime() {
        CallSummary summary = fromRecordings("Ann");
        ((EditText) summary.findViewById(R.id.noteedit)).setText("pay the bill");
        summary.findViewById(R.id.adduserok).performClick();
        // A copy of the same intent opens a new summary, which must show the note saved by OK.
        Intent again = new Intent(summary.getIntent());
        CallSummary next = Robolectric.buildActivity(CallSummary.class, again).setup().get();
        assertEquals("pay the bill", text(next, R.id.noteedit));
    }

    @Test
    public void renameFromRecordingsRenamesTheFileAndItsRow() {
        CallSummary summary = fromRecordings("Ann");
        // ".mp3" is added to the new name; the file moves, and the row and the shown name follow
        // it.
        rename(summary, "meeting");
        assertTrue(new File(folder, "meeting.mp3").exists());
        assertFalse(recording.exists());
        Cursor row = rows();
        row.moveToFirst();
        assertEquals("meeting.mp3", row.getString(0));
        assertEquals(new File(folder, "meeting.mp3").getPath(), row.getString(1));
        assertEquals("meeting.mp3", text(summary, R.id.fileNameText));

        // A name with spaces works, and the row's path still points at a file that exists.
        rename(summary, "lunch with Ana");
        assertTrue(new File(folder, "lunch with Ana.mp3").exists());
        row = rows();
        row.moveToFirst();
        assertTrue(new File(row.getString(1)).exists());

        // With the file gone the rename fails: a "Rename failed" toast, and the row and shown name
        // keep the old name.
        new File(row.getString(1)).delete();
        rename(summary, "dinner");
        assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
        row = rows();
        row.moveToFirst();
        assertEquals("lunch with Ana.mp3", row.getString(0));
        assertEquals("lunch with Ana.mp3", text(summary, R.id.fileNameText));
    }

    @Test
    public void renameAfterACallWithAnEmptyNameGivesAnAutoname() {
        // A row is stored first since this mode stores none; an empty name gives digits then
        // "_autoname.mp3".
        stored();
        CallSummary summary = afterACall();
        rename(summary, "");
        String[] files = folder.list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].matches("\\d+_autoname\\.mp3"));
        Cursor row = rows();
        row.moveToFirst();
        assertEquals(files[0], row.getString(0));
        assertEquals(new File(folder, files[0]).getPath(), row.getString(1));
    }

    @Test
    public void addUserPutsTheCallerOnTheAutoRecordList() {
        // Add user puts the caller's name and number into the auto-record table.
        fromRecordings("Ann").findViewById(R.id.adduser).performClick();
        DataManipulation list = new DataManipulation(app);
        list.open();
        Cursor listed = list.autorecordTab();
        listed.moveToFirst();
        assertEquals("Ann", listed.getString(0));
        assertEquals("5550001", listed.getString(1));
    }

    @Test
    public void cancelAfterACallDeletesTheNewRecordingCancelFromRecordingsKeepsIt() {
        stored();
        CallSummary summary = afterACall();
        // Cancel after a call deletes the file and its row and starts only SpaceActivity.
        summary.findViewById(R.id.adduserCancel).performClick();
        assertFalse(recording.exists());
        assertEquals(0, rows().getCount());
        assertEquals(".SpaceActivity", opened(summary));

        CallSummary kept = fromRecordings("Ann");
        // Cancel from recordings keeps the row and starts Record, then SpaceActivity.
        kept.findViewById(R.id.adduserCancel).performClick();
        assertEquals(".Record .SpaceActivity", opened(kept));
        assertEquals(1, rows().getCount());
    }
}
