/*
 * Exposes the network_traffic_detail table of NetworkSpeedDatabase to other components through
 * content URIs. A static UriMatcher maps each incoming uri to code 1 for the whole table or code 2
 * for a single numeric row. getType answers both codes, but query, insert and update act only on
 * code 1 and throw IllegalArgumentException otherwise. The database helper is created in onCreate,
 * which the platform runs before any other call, and every operation goes through it. Insert and
 * update turn a DatabaseException into a printed trace and a sentinel return value instead of
 * rethrowing it.
 */
package com.jb.networkspeed.database.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.support.annotation.Nullable;

import unnamed.DatabaseException;
import unnamed.NetworkSpeedDatabase;

public class TrafficContentProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;

    static {
        // NO_MATCH makes any uri with another authority or path yield -1, which falls to the
        // default branches. A path of network_traffic_detail/5 gives code 2, while
        // network_traffic_detail/abc matches nothing because # accepts only digits.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.jb.networkspeed.database.contentprovider.TrafficContentProvider", "network_traffic_detail", 1);
        uriMatcher.addURI("com.jb.networkspeed.database.contentprovider.TrafficContentProvider", "network_traffic_detail/#", 2);
    }

    private NetworkSpeedDatabase database;

    @Override
    public boolean onCreate() {
        database = new NetworkSpeedDatabase(getContext());
        return true;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Code 1 yields the dir MIME type for a set of rows, and code 2 yields the item type for
        // one row.
        String type;
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/network_traffic_detail";
                break;
            case 2:
                type = "vnd.android.cursor.item/network_traffic_detail";
                break;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
        return type;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.query("network_traffic_detail", projection, selection,
                        selectionArgs, sortOrder);
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder, CancellationSignal cancellationSignal) {
        // Routes exactly like the five-argument query: only the whole-table uri is served.
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.query("network_traffic_detail", projection, selection,
                        selectionArgs, sortOrder);
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // If the insert throws DatabaseException, the trace is printed and the caller
                // gets null.
                long id = 0;
                try {
                    id = database.insert("network_traffic_detail", values);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    return null;
                }
                // The new row id is appended to the table uri, so an id of 7 gives a uri ending in
                // network_traffic_detail/7.
                return ContentUris.withAppendedId(uri, id);
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // Stays -1 when update throws, so the caller receives -1 rather than a value from
                // the database.
                int row = -1;
                try {
                    row = database.update("network_traffic_detail", values, selection,
                            selectionArgs);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }
                return row;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }
}
