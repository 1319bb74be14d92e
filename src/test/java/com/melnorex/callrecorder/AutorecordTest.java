/*
 * Drives the auto-record list screen (Autorecord) under Robolectric the way a user would: adding
 * callers by hand or from contacts through the add dialog, refusing duplicates, sorting, checking
 * and deleting rows, renaming, and going back. The static helpers form one path. open builds and
 * resumes the activity, list and row read the ListView's adapter, and type walks the add chooser
 * and then the manual form. Each assertion reads results back through the adapter, so it checks
 * what the rows show. One test calls the database helper classes directly.
 */
package com.melnorex.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AutorecordTest {

    /**
     * setup() takes the activity through create, start and resume, so the list is already filled,
     * and any empty-list toast already shown, when this returns.
     */
    private static Autorecord open() {
        return Robolectric.buildActivity(Autorecord.class).setup().get();
    }

    private static ListView list(Autorecord screen) {
        return screen.findViewById(R.id.autocalllist);
    }

    private static View row(Autorecord screen, int position) {
        // A row view built with no view to reuse, so it shows the adapter's current data for that
        // position.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Two dialogs appear in turn: the chooser from the add button, then the manual form from its
     * layoutmanual entry. getLatestDialog is read after each click because each click shows a new
     * dialog.
     */
    private static void type(Autorecord screen, String name, String number) {
        screen.findViewById(R.id.add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutmanual).performClick();
        Dialog manual = ShadowDialog.getLatestDialog();
        ((EditText) manual.findViewById(R.id.etName)).setText(name);
        ((EditText) manual.findViewById(R.id.etNumber)).setText(number);
        // OK submits the form; whether an entry was stored is checked by the caller through the
        // list count.
        manual.findViewById(R.id.manualOk).performClick();
    }

    /**
     * Joins the name of every row with single spaces, e.g. "al bob Cy", so an order check compares
     * one string.
     */
    private static String names(Autorecord screen) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            names.append(text(row(screen, i), R.id.autocontactName)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void typedCallerIsAddedAndAnEmptyNumberAddsNothing() {
        Autorecord screen = open();
        assertEquals("No contacts", ShadowToast.getTextOfLatestToast());
        type(screen, "Ann", "555 0101");
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals("Ann", text(row(screen, 0), R.id.autocontactName));
        // The number is shown in the autodate field with its space dropped: "555 0101" becomes
        // "5550101".
        assertEquals("5550101", text(row(screen, 0), R.id.autodate));
        // An empty number is refused, so the count stays at 1.
        type(screen, "Bob", "");
        assertEquals(1, list(screen).getAdapter().getCount());
    }

    @Test
    public void callerPickedFromContactsIsAddedWithTheirPhotoOthersGetTheAvatar() {
        PhoneHost phone = new PhoneHost();
        Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The returned id becomes the last segment of the data URI handed back as the pick result
        // below. The contact carries an 8 by 8 PNG photo.
        long id = phone.contacts.add("Cy", "5550102", png.toByteArray());
        // Dee goes straight into the list table and is not a contact, so she has no photo.
        new DataManipulation(phone.app).insert("Dee", "5550103");
        Autorecord screen = open();
        screen.findViewById(R.id.add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutContacts).performClick();
        // The contacts entry starts a GET_CONTENT pick for a result; receiveResult then answers it
        // with Cy's data row, as the picker would.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Autorecord.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/" + id)));

        assertEquals(2, list(screen).getAdapter().getCount());
        // This test does not fix the order of the two rows, so Cy's position is found from the
        // joined names; 1 - at is then Dee's.
        int at = names(screen).startsWith("Cy") ? 0 : 1;
        View cy = row(screen, at);
        assertEquals("Cy", text(cy, R.id.autocontactName));
        assertEquals("5550102", text(cy, R.id.autodate));
        ImageView photo = cy.findViewById(R.id.autophoto);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        // A BitmapDrawable not created from defaultavatar means the contact's own photo is shown.
        assertNotEquals(R.drawable.defaultavatar, shadowOf(photo.getDrawable()).getCreatedFromResId());
        ImageView avatar = row(screen, 1 - at).findViewById(R.id.autophoto);
        assertEquals(R.drawable.defaultavatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSecondEntryWithTheSameNameOrNumberIsRefused() {
        Autorecord screen = open();
        type(screen, "Ann", "5550101");
        // Same name with another number is refused, and so is "555 0101", which matches Ann's
        // 5550101 once its space is dropped.
        type(screen, "Ann", "5550199");
        type(screen, "Other", "555 0101");
        assertEquals(1, list(screen).getAdapter().getCount());
    }

    @Test
    public void sortsAtoZAndZtoA() {
        Autorecord screen = open();
        // Mixed case: the A to Z result "al bob Cy" shows case is ignored, since a case-sensitive
        // order would put "Cy" first.
        type(screen, "bob", "1");
        type(screen, "Cy", "2");
        type(screen, "al", "3");
        screen.findViewById(R.id.autosort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rdbtnContactsAtoZ).performClick();
        assertEquals("al bob Cy", names(screen));
        screen.findViewById(R.id.autosort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rdbtnContactsZtoA).performClick();
        assertEquals("Cy bob al", names(screen));
    }

    @Test
    public void deletesTheCheckedRowsOnly() {
        Autorecord screen = open();
        // With no row checked, delete only shows a toast.
        screen.findViewById(R.id.autodelete).performClick();
        assertEquals("Select contact to delete", ShadowToast.getTextOfLatestToast());
        type(screen, "Ann", "5550101");
        type(screen, "Bob", "5550102");
        ((CheckBox) row(screen, 1).findViewById(R.id.autocheckBox1)).performClick();
        screen.findViewById(R.id.autodelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOk).performClick();
        assertEquals("Ann", names(screen));
        screen.findViewById(R.id.autodelete).performClick();
        assertEquals("Select contact to delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowScrolledAwayAndBackThenUncheckedIsNotDeleted() {
        Autorecord screen = open();
        type(screen, "Ann", "5550101");
        type(screen, "Bob", "5550102");
        ListAdapter rows = list(screen).getAdapter();
        View view = rows.getView(1, null, list(screen));
        CheckBox box = view.findViewById(R.id.autocheckBox1);
        box.performClick();
        // The one view is reused for row 0 and then for row 1 again, as a ListView recycles views;
        // the box still shows Bob checked, so the check follows the row.
        rows.getView(0, view, list(screen));
        rows.getView(1, view, list(screen));
        assertTrue(box.isChecked());
        // Unchecking through the recycled view must clear Bob's check, so delete finds nothing and
        // shows the toast.
        box.performClick();
        screen.findViewById(R.id.autodelete).performClick();
        assertEquals("Select contact to delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpgradeRecreatesTheListTable() {
        HelperClass helper = new HelperClass(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // onUpgrade is called by hand from version 1 to 2; an insert that then returns a positive
        // row id shows the table exists again.
        helper.onUpgrade(db, 1, 2);
        db.close();
        assertTrue(new DataManipulation(RuntimeEnvironment.getApplication()).insert("Ann", "5550101") > 0);
    }

    @Test
    public void deleteAllEmptiesTheList() {
        Autorecord screen = open();
        type(screen, "Ann", "5550101");
        type(screen, "Bob", "5550102");
        screen.findViewById(R.id.autodeleteall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(0, list(screen).getAdapter().getCount());
        // A new screen on the now-empty table shows the "No contacts" toast again.
        open();
        assertEquals("No contacts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameKeepsTheNumber() {
        Autorecord screen = open();
        type(screen, "Ann", "5550101");
        row(screen, 0).findViewById(R.id.autorename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText1)).setText("Annie");
        rename.findViewById(R.id.submit).performClick();
        // Only the name changes; the row keeps its number.
        assertEquals("Annie", text(row(screen, 0), R.id.autocontactName));
        assertEquals("5550101", text(row(screen, 0), R.id.autodate));
    }

    @Test
    public void backReturnsToTheHomeScreen() {
        Autorecord screen = open();
        PhoneHost.pressBack(screen);
        assertEquals(HomeScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Back starts HomeScreen and nothing else: a second read finds no further started
        // activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
