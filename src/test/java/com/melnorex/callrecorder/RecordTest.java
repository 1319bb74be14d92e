/*
 * Exercises the Record activity, which lists stored calls under day headers and offers search,
 * sort, delete, share, more and rename actions. Before each test three calls are stored through
 * call(): two today, at noon and a minute later, and one earlier, each with an empty file in the
 * Recording folder. Tests build the activity, which reads those rows during setup, and read the
 * list back through shown, which writes header rows in brackets and data rows by their name field.
 * Positions count headers, so with the fixture 1 is Ann, 2 is bob and 4 is Cy.
 */
package com.melnorex.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * call() puts every recording here, so folder.list() counts the recordings left.
     */
    File folder = new File(Environment.getExternalStorageDirectory(), "Recording");
    Date today;
    /**
     * A fixed past instant, so its calls fall under a dated header rather than Today; day holds
     * that header's text.
     */
    Date earlier = new Date(1_700_000_000_000L);
    String day = new SimpleDateFormat("EEE, dd MMM yyyy").format(earlier);

    /** Stores a call as disconnectcall does, with its recording in the folder. */
    private File call(String name, String number, Date when, String seconds) throws Exception {
        // The file name is the number, an underscore and the call's epoch milliseconds, which
        // keeps names apart for calls from the same number.
        File file = new File(folder, number + "_" + when.getTime() + ".mp3");
        file.createNewFile();
        // Stores the bare file name and the full path separately, and the time both as a Date and
        // as a string.
        new DatabaseUserClass(RuntimeEnvironment.getApplication()).insert(name, number, "INCOMING",
                when, seconds, file.getName(), "" + when.getTime(), file.getPath());
        return file;
    }

    @Before
    public void threeCallsOnTwoDays() throws Exception {
        folder.mkdirs();
        // Noon keeps both today calls on the same day despite the one-minute offset, whatever hour
        // the test runs.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        today = noon.getTime();
        // bob is inserted first but Ann is a minute later, so newest first puts Ann before bob.
        call("bob", "5550002", today, "65");
        call("Ann", "5550001", new Date(today.getTime() + 60_000), "7");
        call("Cy", "5550003", earlier, "3725");
    }

    private static Record open() {
        return Robolectric.buildActivity(Record.class).setup().get();
    }

    private static ListView list(Record screen) {
        return screen.findViewById(R.id.calllist);
    }

    /** The list as shown: headers in brackets, rows by their name or number. */
    private static String shown(Record screen) {
        ListAdapter adapter = list(screen).getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list(screen));
            // isEnabled false marks a header row, which shows list_header_title; data rows show
            // cntName.
            out.append(adapter.isEnabled(i)
                    ? ((TextView) view.findViewById(R.id.cntName)).getText() + " "
                    : "[" + ((TextView) view.findViewById(R.id.list_header_title)).getText() + "] ");
        }
        return out.toString().trim();
    }

    private static View row(Record screen, int position) {
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the checkbox of a freshly made view, so the check only sticks if the adapter keeps
     * checked state by position rather than in the view.
     */
    private static void check(Record screen, int position) {
        ((CheckBox) row(screen, position).findViewById(R.id.checkBox1)).performClick();
    }

    @Test
    public void callsAreListedByDayNewestFirstAndATapOffersTheRecordingToAPlayer() {
        Record screen = open();
        // The Today header's text starts with a space.
        assertEquals("[ Today] Ann bob [Tue, 14 Nov 2023] Cy", shown(screen));
        View bob = row(screen, 2);
        assertEquals("12:00", text(bob, R.id.date));
        // 65 seconds shows as DUR: 00:01:05.
        assertEquals("DUR: 00:01:05", text(bob, R.id.callduration));
        assertEquals("5550002", text(bob, R.id.cntNumber));
        // Position 4 is Cy, whose 3725 seconds show as 01:02:05.
        assertEquals("DUR: 01:02:05", text(row(screen, 4), R.id.callduration));

        // Tapping bob starts a chooser whose wrapped intent views that recording file as audio.
        shadowOf(list(screen)).performItemClick(2);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals(Uri.fromFile(new File(folder, "5550002_" + today.getTime() + ".mp3")), play.getData());
    }

    @Test
    public void searchFindsByNumberOrNameAndAnEmptySearchShowsAllAgain() throws Exception {
        // A second Ann call on the earlier day, so a name search must match across both days.
        call("Ann", "5550001", new Date(earlier.getTime() + 60_000), "5");
        Record screen = open();
        EditText search = screen.findViewById(R.id.search);
        search.requestFocus();
        // Focus is also set on the shadow, so code in the screen that reads getCurrentFocus gets
        // the search box.
        shadowOf(screen).setCurrentFocus(search);
        // The search text has a space the stored number lacks, yet Cy must still be found.
        search.setText("555 0003");
        screen.findViewById(R.id.btnsearch).performClick();
        assertEquals("[" + day + "] Cy", shown(screen));
        search.setText("Ann");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The IME search action filters like the button, and a header appears only for a day that
        // has matches.
        assertEquals("[ Today] Ann [" + day + "] Ann", shown(screen));
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty search brings every row back; the added Ann comes before Cy because her call is
        // a minute newer.
        assertEquals("[ Today] Ann bob [Tue, 14 Nov 2023] Ann Cy", shown(screen));
    }

    @Test
    public void sortingReordersTheRowsWithinEachDay() {
        Record screen = open();
        // Z to A reverses names only within each day; the days stay newest first.
        screen.findViewById(R.id.sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutContactsZtoA).performClick();
        assertEquals("[ Today] bob Ann [Tue, 14 Nov 2023] Cy", shown(screen));
        screen.findViewById(R.id.sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutContactsAtoZ).performClick();
        assertEquals("[ Today] Ann bob [Tue, 14 Nov 2023] Cy", shown(screen));
    }

    @Test
    public void deleteRemovesTheCheckedRecordingsRowsAndFiles() {
        Record screen = open();
        // With nothing checked, delete only shows a toast.
        screen.findViewById(R.id.delete).performClick();
        assertEquals("Select recording to delete", ShadowToast.getTextOfLatestToast());
        // Checks Cy; deleting removes the row, the earlier-day header left empty and Cy's file,
        // leaving two files.
        check(screen, 4);
        screen.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOk).performClick();
        assertEquals("[ Today] Ann bob", shown(screen));
        assertEquals(2, folder.list().length);
        // No row stays checked after a delete, so delete shows the toast again.
        screen.findViewById(R.id.delete).performClick();
        assertEquals("Select recording to delete", ShadowToast.getTextOfLatestToast());
        // Position 1 is Ann; sharing sends exactly one file, so no earlier check carried over.
        check(screen, 1);
        screen.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutEmail).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // A fresh activity reads the database again, so the delete must have been stored and not
        // just hidden.
        assertEquals("[ Today] Ann bob", shown(open()));
    }

    @Test
    public void aRowScrolledAwayAndBackThenUncheckedIsNotDeleted() {
        Record screen = open();
        ListAdapter rows = list(screen).getAdapter();
        // Simulates recycling: the same view is bound to position 2 and then back to 1.
        View view = rows.getView(1, null, list(screen));
        CheckBox box = view.findViewById(R.id.checkBox1);
        box.performClick();
        rows.getView(2, view, list(screen));
        rows.getView(1, view, list(screen));
        // The box still shows checked after rebinding, so unchecking it must clear the kept state,
        // or delete would find a selection instead of toasting.
        assertTrue(box.isChecked());
        box.performClick();
        screen.findViewById(R.id.delete).performClick();
        assertEquals("Select recording to delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllRemovesEveryRowAndFile() {
        Record screen = open();
        screen.findViewById(R.id.deleteall).performClick();
        // Confirming removes every row and every file; deleting all again on the empty list
        // toasts.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("", shown(screen));
        assertEquals(0, folder.list().length);
        screen.findViewById(R.id.deleteall).performClick();
        assertEquals("Already deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheCheckedFilesByMailBluetoothOrWhatsApp() {
        Record screen = open();
        check(screen, 1);
        check(screen, 4);
        // Expected in list order: Ann's today file, then Cy's.
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(new File(folder, "5550001_" + (today.getTime() + 60_000) + ".mp3")));
        files.add(Uri.fromFile(new File(folder, "5550003_" + earlier.getTime() + ".mp3")));
        // Each of the three share choices must close its dialog and send both files with
        // ACTION_SEND_MULTIPLE wrapped in a chooser.
        for (int way : new int[] { R.id.layoutEmail, R.id.layoutbluetooth, R.id.layoutwhatsapp }) {
            screen.findViewById(R.id.share).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(way).performClick();
            assertFalse(dialog.isShowing());
            Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals(files, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void shareFindsTheCheckedFileWhenRecordingsAreInTheChosenFolder() {
        File chosen = new File(Environment.getExternalStorageDirectory(), "Calls");
        // The stored paths still name the Recording folder, so finding the file requires joining
        // the saved chosen folder with the stored file name.
        assertTrue(folder.renameTo(chosen));
        RuntimeEnvironment.getApplication().getSharedPreferences(Record.myprefLocation, Context.MODE_PRIVATE)
                .edit().putString("path", chosen.getPath()).commit();
        Record screen = open();
        check(screen, 1);
        screen.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutEmail).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void moreShowsAndHidesTheSecondRowOfButtons() {
        Record screen = open();
        View second = screen.findViewById(R.id.lay2);
        // The second row of buttons starts GONE, and each press of more flips it.
        assertEquals(View.GONE, second.getVisibility());
        screen.findViewById(R.id.more).performClick();
        assertEquals(View.VISIBLE, second.getVisibility());
        screen.findViewById(R.id.more).performClick();
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void renameIconOpensTheCallSummaryAndBackGoesHome() {
        Record screen = open();
        // The rename icon on Cy's row opens CallSummary with the flag Record, the file path and a
        // duration text that starts with a space, and finishes this screen.
        row(screen, 4).findViewById(R.id.rename).performClick();
        Intent summary = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallSummary.class.getName(), summary.getComponent().getClassName());
        assertEquals("Record", summary.getStringExtra("flag"));
        assertEquals(new File(folder, "5550003_" + earlier.getTime() + ".mp3").getPath(),
                summary.getStringExtra("file"));
        assertEquals(" 01:02:05", summary.getStringExtra("duration"));
        assertTrue(screen.isFinishing());

        Record other = open();
        // A separate instance: back starts HomeScreen explicitly.
        other.onBackPressed();
        assertEquals(HomeScreen.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
