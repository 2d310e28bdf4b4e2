/*
 * Serves contacts and call-log queries from an in-memory SQLite database that install() rebuilds.
 * The same provider class is registered under both authorities, so every resolver query for either
 * one reaches query(). query() picks the rows by authority and first path segment. Calls go to the
 * calls table, a number lookup filters the phones table, and any other contacts path returns every
 * phone. install() must run before any query, because the database is a static field shared by all
 * provider instances.
 */
package com.calvofen.beauty.video.callflash.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stands for the phone's contacts and call-log providers: two contacts, three calls of 555-0101
 * and one of another number, in an in-memory database (the call tests use it too).
 */
public class FakePhone extends ContentProvider {
    /**
     * Null until install() runs, so a query made earlier throws a NullPointerException.
     */
    static SQLiteDatabase db;

    public static void install() {
        // Closes the previous database so each install starts from the same rows rather than
        // adding to old ones.
        if (db != null) {
            db.close();
        }
        // A null path gives a database held only in memory.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, data1 TEXT, display_name TEXT, photo_uri TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, matched_number TEXT, date INTEGER, type INTEGER)");
        db.execSQL("INSERT INTO phones (data1, display_name) VALUES ('555-0101', 'Alice'), ('555-0202', 'Bob')");
        // The dates are inserted out of order (1000, 3000, 2000), so only a caller's sort order
        // puts the calls in date order; matched_number and photo_uri stay null.
        db.execSQL("INSERT INTO calls (number, date, type) VALUES ('555-0101', 1000, 1), ('555-0101', 3000, 3),"
                + " ('555-0101', 2000, 2), ('555-0999', 4000, 1)");
        // Robolectric instantiates this class for each authority; both instances read the one
        // static database.
        Robolectric.setupContentProvider(FakePhone.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(FakePhone.class, CallLog.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        // Call-log queries ignore the path and pass the caller's projection, selection, arguments
        // and order straight through.
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return db.query("calls", projection, selection, args, null, null, order);
        }
        // Needs at least one path segment, and a lookup also needs the number as the second one.
        // For example, phone_lookup/555-0101 gives "data1 = ?" with ["555-0101"] and returns
        // Alice. The match is exact, so 5550101 finds nothing, and the caller's order is dropped.
        if ("phone_lookup".equals(path.get(0))) {
            // As the phone's provider does: the caller's selection and its arguments join the lookup's.
            List<String> all = new ArrayList<>(Collections.singletonList(path.get(1)));
            if (args != null) {
                all.addAll(Arrays.asList(args));
            }
            return db.query("phones", projection, "data1 = ?" + (selection == null ? "" : " AND (" + selection + ")"),
                    all.toArray(new String[0]), null, null, null);
        }
        // Any other contacts path returns both phones and ignores selection, arguments and order.
        return db.query("phones", projection, null, null, null, null, null);
    }


    /**
     * Measures and lays out a view at an exact 1080 by 1920 size, so its children get real sizes
     * without a window.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing: insert returns null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
