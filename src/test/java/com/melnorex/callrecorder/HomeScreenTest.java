/*
 * Drives the home screen activity under Robolectric and checks what it shows and where its
 * controls lead. Each test seeds state before building the activity, because the screen reads it
 * during setup: call rows through DatabaseUserClass, a contact through DataManipulation, files on
 * external storage, stat figures through ShadowStatFs, or a saved folder in shared preferences.
 * PhoneHost stands in for the contacts provider and the back key. The text helper reads a TextView
 * under any root, either the activity's decor view or a single list row.
 */
package com.melnorex.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The cast is unchecked, so the id must name a TextView inside root; an id not found under
     * root gives a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCountsStorageAndTheLastThreeCallsNewestFirst() throws Exception {
        // This activity is only created, never set up, so it serves as a Context for the database
        // and contact helpers without drawing a screen.
        HomeScreen seed = Robolectric.buildActivity(HomeScreen.class).get();
        DatabaseUserClass db = new DatabaseUserClass(seed);
        // The calls are one second apart, so insertion order is also time order: Dan at t+3000 is
        // newest and the nameless call at t+1000 is third newest.
        long t = 1_700_000_000_000L;
        db.insert("Ann", "5550001", "INCOMING", new Date(t), "65", "a.mp3", "" + t, "/r/a.mp3");
        // An empty name makes the row fall back to the number, and 3725 seconds is 1 h 2 min 5 s,
        // shown as 01:02:05.
        db.insert("", "5550002", "OUTGOING", new Date(t + 1000), "3725", "b.mp3", "" + (t + 1000), "/r/b.mp3");
        db.insert("Cid", "5550003", "INCOMING", new Date(t + 2000), "7", "c.mp3", "" + (t + 2000), "/r/c.mp3");
        db.insert("Dan", "5550004", "OUTGOING", new Date(t + 3000), "9", "d.mp3", "" + (t + 3000), "/r/d.mp3");
        // This one stored contact is what the "1 Contacts" line counts.
        new DataManipulation(seed).insert("Eve", "555 0005");
        File folder = new File(Environment.getExternalStorageDirectory(), "Recording");
        // Each of the two subfolders holds a 1.5 MB file (3 * 1048576 / 2 bytes), so the 3MB used
        // figure only comes out if files in both subfolders are summed.
        for (String sub : new String[] { "old", "new" }) {
            new File(folder, sub).mkdirs();
            try (RandomAccessFile f = new RandomAccessFile(new File(folder, sub + "/a.mp3"), "rw")) {
                f.setLength(3 * 1048576 / 2);
            }
        }
        // With the shadow's 4096-byte blocks, 524288 available blocks make 2 GiB, which is the "2
        // GB Free" part of the expected text.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 524288, 524288);

        // Built after all seeding, so onCreate reads the four calls, the contact, the files and
        // the stats.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        // All four calls are counted even though the list below holds only three.
        assertEquals("4 Call recorded", text(home.getWindow().getDecorView(), R.id.recordcount));
        assertEquals("1 Contacts", text(home.getWindow().getDecorView(), R.id.autocallaount));
        assertEquals("3MB used & 2 GB Free", text(home.getWindow().getDecorView(), R.id.newfreeSpacetotal));
        ListView list = home.findViewById(R.id.newlistView1);
        assertEquals(3, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Dan", text(newest, R.id.textView2));
        assertEquals("00:00:09", text(newest, R.id.textView4));
        // The icon is checked through the resource id its drawable was created from; outgoing
        // calls must use newoutgoing.
        assertEquals(R.drawable.newoutgoing, shadowOf(((android.widget.ImageView) newest
                .findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
        View noName = list.getAdapter().getView(2, null, list);
        assertEquals("5550002", text(noName, R.id.textView2));
        assertEquals("01:02:05", text(noName, R.id.textView4));
        // The date line is the call time in this pattern with its first five characters, the day
        // name, comma and space, cut off.
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm").format(new Date(t + 1000)).substring(5),
                text(noName, R.id.textView3));
    }

    @Test
    public void emptyDatabaseShowsZeroCountsAndNoCalls() {
        // With nothing seeded, both counts read zero and the list adapter exists but is empty.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertEquals("0 Call recorded", text(home.getWindow().getDecorView(), R.id.recordcount));
        assertEquals("0 Contacts", text(home.getWindow().getDecorView(), R.id.autocallaount));
        assertEquals(0, ((ListView) home.findViewById(R.id.newlistView1)).getAdapter().getCount());
    }

    @Test
    public void aSavedFolderWhoseParentsAreMissingIsCreated() {
        // Neither a nor a/b exists beforehand, so the screen must create the whole chain of
        // parents for the folder to become a directory.
        File folder = new File(Environment.getExternalStorageDirectory(), "a/b/Calls");
        // Stored under the key path in the HomeScreen.myprefLocation preferences, which the screen
        // reads during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences(HomeScreen.myprefLocation, Context.MODE_PRIVATE)
                .edit().putString("path", folder.getPath()).commit();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertTrue(folder.isDirectory());
        // The new folder is empty, so the used part reads 0MB.
        assertTrue(text(home.getWindow().getDecorView(), R.id.newfreeSpacetotal).startsWith("0MB used"));
    }

    @Test
    public void rowsLookUpTheCallersPhotoAndCloseTheLookup() {
        // Creating PhoneHost registers its fake contacts provider; this caller has a null photo.
        PhoneHost phone = new PhoneHost();
        phone.contacts.add("Ann", "5550001", null);
        long t = 1_700_000_000_000L;
        new DatabaseUserClass(phone.app).insert("Ann", "5550001", "INCOMING", new Date(t), "5", "a.mp3", "" + t, "/r/a.mp3");
        // The second call has no name, so both a named and an unnamed row go through the photo
        // lookup.
        new DatabaseUserClass(phone.app).insert("", "5550002", "INCOMING", new Date(t), "5", "b.mp3", "" + t, "/r/b.mp3");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ListView list = home.findViewById(R.id.newlistView1);
        // Rows are built on demand, so getView is called for each row to make it run its lookup.
        list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, null, list);
        // handedOut keeps every cursor the fake provider returned, so a non-empty list proves a
        // lookup ran and the loop requires the row code to have closed each one.
        assertFalse(phone.contacts.handedOut.isEmpty());
        for (Cursor lookup : phone.contacts.handedOut) {
            assertTrue(lookup.isClosed());
        }
    }

    @Test
    public void tilesOpenSettingsAutoRecordAndRecordings() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // getNextStartedActivity pops started intents in order, so each check sees only the intent
        // from the click just before it.
        home.findViewById(R.id.settinglayout).performClick();
        assertEquals(Main.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.autorecordlayout).performClick();
        assertEquals(Autorecord.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.callrecordLinear1).performClick();
        assertEquals(Record.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksToQuitYesClosesRateOpensTheStorePage() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // One back press, sent as down then up, must show exactly one dialog.
        PhoneHost.pressBack(home);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quit Application ? ", shadowOf(dialog).getMessage().toString());
        // The negative button is the rate choice; idling the main looper runs any posted work so
        // the store intent is started before it is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.melnorex.callrecorder", rate.getDataString());
        // Yes is pressed on the same dialog object after the rate click, and after idling the
        // activity must be finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
