/*
 * Checks the settings activity Main, its folder picker FileChooser and how their choices reach the
 * recording service Startvoice. Each choice is stored as a word in its own shared-preferences file
 * named by Main's constants, and stored() reads it back; building a second Main shows the screen
 * reads the same files on setup. The folder test follows the round trip: the change button's
 * intent builds FileChooser, OK saves the path and starts Main again, and a Startvoice start then
 * writes into that folder. folderSize is called directly to check that files in nested folders are
 * summed.
 */
package com.melnorex.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns null when the key was never written, which shows that cancel saved nothing.
     */
    private String stored(String file, String key) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    private static ToggleButton toggle(Main main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void togglesAreStoredAndReadBackAndAutoRecordLocksTheOtherTwo() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // On first run auto record is on, and the other two toggles are disabled.
        assertTrue(toggle(main, R.id.switch2).isChecked());
        assertFalse(toggle(main, R.id.switch4).isEnabled());
        assertFalse(toggle(main, R.id.switch5).isEnabled());

        toggle(main, R.id.switch2).performClick();
        // Each toggle stores an on or off word under its own key rather than a boolean.
        assertEquals("autorecordoff", stored(Main.mypref30, "auto"));
        assertTrue(toggle(main, R.id.switch4).isEnabled());
        toggle(main, R.id.switch4).performClick();
        toggle(main, R.id.switch5).performClick();
        assertEquals("unknownon", stored(Main.myprefs41, "unknown"));
        assertEquals("autoliston", stored(Main.myprefs42, "autolist"));
        // The prompt toggle's starting state is not fixed here, so the expected word depends on
        // it.
        boolean prompt = toggle(main, R.id.switch3).isChecked();
        toggle(main, R.id.switch3).performClick();
        assertEquals(prompt ? "offCall" : "onCall", stored(Main.myprefs32, "promptCall"));

        Main again = Robolectric.buildActivity(Main.class).setup().get();
        assertFalse(toggle(again, R.id.switch2).isChecked());
        assertTrue(toggle(again, R.id.switch4).isChecked() && toggle(again, R.id.switch4).isEnabled());
        assertTrue(toggle(again, R.id.switch5).isChecked());
        assertEquals(!prompt, toggle(again, R.id.switch3).isChecked());
        // Flipping the prompt toggle on this screen unchecks switch4 and switch5 and stores
        // autolistoff.
        toggle(again, R.id.switch3).performClick();
        assertFalse(toggle(again, R.id.switch4).isChecked() || toggle(again, R.id.switch5).isChecked());
        assertEquals("autolistoff", stored(Main.myprefs42, "autolist"));

        // Turning auto record back on disables the other two toggles again.
        toggle(again, R.id.switch2).performClick();
        assertEquals("autorecordon", stored(Main.mypref30, "auto"));
        assertFalse(toggle(again, R.id.switch4).isEnabled());
        assertFalse(toggle(again, R.id.switch5).isEnabled());
    }

    @Test
    public void chosenFormatIsStoredShownAndRecordedIn() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.format).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The radio button stores MPEG at once, before OK; OK then updates the format line.
        dialog.findViewById(R.id.rd_2).performClick();
        assertEquals("MPEG", stored(Main.myprefs33, "pass"));
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Recording format (MPEG)",
                ((TextView) main.findViewById(R.id.secondText)).getText().toString());

        // A directly started service reads the stored format and sets MPEG_4 output on its
        // recorder.
        Startvoice recorder = Robolectric.buildService(Startvoice.class).create().startCommand(0, 1).get();
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadowOf(recorder.mRecorder).getOutputFormat());
    }

    @Test
    public void folderChosenInTheChooserIsShownAndRecordedInto() {
        File recording = new File(Environment.getExternalStorageDirectory(), "Recording");
        new File(recording, "Calls").mkdirs();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The label shows only the folder's last name, in brackets.
        assertEquals("Recording Dir [Recording]",
                ((TextView) main.findViewById(R.id.location_text)).getText().toString());
        main.findViewById(R.id.Change_path).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, open).setup().get();
        ListView list = chooser.findViewById(R.id.listView1);
        // The first entry is .. for the parent, then the subfolders.
        assertEquals("..", list.getAdapter().getItem(0));
        assertEquals("Calls", list.getAdapter().getItem(1));
        // Entering Calls leaves only the .. entry because Calls is empty.
        shadowOf(list).performItemClick(1);
        assertEquals(1, list.getAdapter().getCount());
        // button1 saves the current folder as path and starts Main again with the intent read
        // below.
        chooser.findViewById(R.id.button1).performClick();

        assertEquals(new File(recording, "Calls").getPath(), stored(Main.myprefLocation, "path"));
        assertTrue(chooser.isFinishing());
        Intent back = shadowOf(chooser).getNextStartedActivity();
        Main shown = Robolectric.buildActivity(Main.class, back).setup().get();
        assertEquals("Recording Dir [Calls]",
                ((TextView) shown.findViewById(R.id.location_text)).getText().toString());
        // One service start makes exactly one recording file in the chosen folder.
        Robolectric.buildService(Startvoice.class).create().startCommand(0, 1);
        assertEquals(1, new File(recording, "Calls").list().length);
    }

    @Test
    public void upGoesToTheParentAndCancelKeepsTheFolder() {
        new File(Environment.getExternalStorageDirectory(), "Recording").mkdirs();
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class).setup().get();
        ListView list = chooser.findViewById(R.id.listView1);
        // Position 0 is .., so the chooser moves up to the storage root, whose path becomes the
        // title.
        shadowOf(list).performItemClick(0);
        assertTrue(chooser.getTitle().toString(), chooser.getTitle().equals(
                Environment.getExternalStorageDirectory().getPath()));
        // button2 finishes without saving a path or starting another screen.
        chooser.findViewById(R.id.button2).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(null, stored(Main.myprefLocation, "path"));
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void folderSizeCountsTheFilesOfEachSubfolderOnce() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Sized");
        // Two 1 MiB files in different subfolders must sum to exactly 2 MiB, each counted once.
        for (String sub : new String[] { "old", "new" }) {
            new File(folder, sub).mkdirs();
            try (RandomAccessFile f = new RandomAccessFile(new File(folder, sub + "/a.mp3"), "rw")) {
                f.setLength(1048576);
            }
        }
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(2 * 1048576f, main.folderSize(folder), 0f);
    }

    @Test
    public void backReturnsToTheHomeScreen() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        PhoneHost.pressBack(main);
        assertEquals(HomeScreen.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Back starts exactly one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }
}
