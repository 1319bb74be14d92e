/*
 * Stands in for the phone side of the app in tests. Each instance registers a fake contacts
 * provider and an in-memory call-log provider under their authorities, and keeps service
 * controllers in a map by class name. settle loops until a pass changes nothing: it idles the main
 * looper, destroys services the app asked to stop or that stopped themselves, creates or restarts
 * services the app asked to start, then publishes the running set to the ActivityManager shadow so
 * the app's running-service checks see it. isRunning reads that same map, so it only reflects work
 * carried out by settle.
 */
package com.melnorex.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone around the app, as the tests play it: its contacts and call-log providers, and the
 * starting and stopping of the services the app asks for.
 */
class PhoneHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * setupContentProvider creates the provider and registers it for this authority, so the app's
     * queries under that authority reach this instance.
     */
    final Contacts contacts = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    final CallLogProvider callLog = Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
    /**
     * Keyed by the service's class name; insertion order is kept, and that is the order the
     * running list is published in.
     */
    final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();

    /** Carries out the service starts and stops asked for so far, then runs the main looper. */
    void settle() {
        // Repeats because running one service can post work or start or stop others; it ends after
        // a full pass with no start, stop or self-stop.
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent stop;
            while ((stop = shadowOf(app).getNextStoppedService()) != null) {
                // destroy returns false for a name that is not running, so stopping an unknown
                // service does not force another pass.
                changed |= destroy(stop.getComponent().getClassName());
            }
            Intent start;
            while ((start = shadowOf(app).getNextStartedService()) != null) {
                String name = start.getComponent().getClassName();
                ServiceController<? extends Service> controller = running.get(name);
                // A repeat start reuses the existing controller, so onCreate runs once and
                // onStartCommand runs again.
                if (controller == null) {
                    controller = Robolectric.buildService(serviceClass(name), start).create();
                    running.put(name, controller);
                }
                controller.startCommand(0, 1);
                // Every start counts as a change, even a repeat, because onStartCommand may post
                // work or ask for further starts.
                changed = true;
            }
            // Iterates over a copy because destroy removes entries from running inside the loop.
            for (String name : new ArrayList<>(running.keySet())) {
                // The shadow records a stopSelf call as this flag instead of destroying the
                // service, so settle destroys it here.
                if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                    changed |= destroy(name);
                }
            }
            List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
            for (String name : running.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, name);
                infos.add(info);
            }
            // The whole list is replaced on each pass, so a destroyed service drops out of what
            // the ActivityManager reports.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
        }
    }

    /** The user presses the phone's back key once: down, then up. */
    static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Compares by getName, the same name the intents carry, so this is true only between the
     * settle that started the service and the one that stopped it.
     */
    boolean isRunning(Class<? extends Service> service) {
        return running.containsKey(service.getName());
    }

    /**
     * Removes and destroys the controller; a name that is not running does nothing and returns
     * false.
     */
    private boolean destroy(String name) {
        ServiceController<? extends Service> controller = running.remove(name);
        if (controller != null) {
            controller.destroy();
        }
        return controller != null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's contacts: phone lookup, a contact's photo and a picked phone row. */
    public static class Contacts extends ContentProvider {
        /**
         * Each entry holds id, name, number and photo bytes, in that order.
         */
        final List<Object[]> people = new ArrayList<>();
        /**
         * Every cursor that query returns, empty or not, is kept so tests can check that each was
         * closed.
         */
        final List<Cursor> handedOut = new ArrayList<>();

        long add(String name, String number, byte[] photo) {
            // The id is the list size plus one before adding, so ids run 1, 2, 3, and add returns
            // the new id.
            people.add(new Object[] { (long) people.size() + 1, name, number, photo });
            return people.size();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // The cursor has exactly the requested columns; a null projection fails here.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] person : people) {
                // A phone_lookup URI matches its second path segment against the stored number
                // exactly; any other URI treats that segment as a contact id and throws
                // NumberFormatException if it is not a number.
                boolean match = path.get(0).equals("phone_lookup") ? person[2].equals(path.get(1))
                        : Long.parseLong(path.get(1)) == (Long) person[0];
                if (!match) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // _id, display_name and data1 map to id, name and number; any other requested
                    // column gets the photo bytes, so a photo query works whatever its column
                    // name.
                    switch (projection[i]) {
                        case "_id": row[i] = person[0]; break;
                        case "display_name": row[i] = person[1]; break;
                        case "data1": row[i] = person[2]; break;
                        default: row[i] = person[3];
                    }
                }
                cursor.addRow(row);
            }
            handedOut.add(cursor);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The phone's call log, the table CallLog.Calls names. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Created in onCreate, so add only works once the provider is set up.
         */
        SQLiteDatabase db;

        /**
         * No _id is given, so SQLite assigns ids in insertion order.
         */
        void add(String name, String number, int type, long duration, long date) {
            ContentValues row = new ContentValues();
            row.put("name", name);
            row.put("number", number);
            row.put("type", type);
            row.put("duration", duration);
            row.put("date", date);
            db.insert("calls", null, row);
        }

        @Override
        public boolean onCreate() {
            // A null path opens an in-memory database, so each provider's log starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table calls (_id integer primary key, name text, number text,"
                    + " type integer, duration integer, date integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI is ignored and projection, selection, args and sort go to the one table
            // unchanged, so every URI reads the same rows.
            return db.query("calls", projection, selection, args, null, null, sort);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
