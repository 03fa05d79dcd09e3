/*
 * Publishes the vpn_black_list table of NetworkSpeedDatabase through a ContentProvider, with the
 * same routing as the other table providers in this package. The static UriMatcher gives code 1
 * for the table path and code 2 for a path ending in a numeric id. getType answers both codes,
 * while query, insert, delete and update serve only code 1 and reject any other uri with
 * IllegalArgumentException. onCreate builds the database helper that every later call uses. A
 * DatabaseException from a write is printed and mapped to a return value rather than propagated.
 */
package com.jb.networkspeed.database.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import unnamed.DatabaseException;
import unnamed.NetworkSpeedDatabase;

public class VPNBlackListContentProvider extends ContentProvider {
    private static UriMatcher uriMatcher;

    static {
        // The authority is the provider's full class name, so a uri matches only when it uses
        // exactly that string; vpn_black_list/12 gives code 2 and a bare vpn_black_list gives code
        // 1.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.jb.networkspeed.database.contentprovider.VPNBlackListContentProvider"
                , "vpn_black_list", 1);
        uriMatcher.addURI("com.jb.networkspeed.database.contentprovider.VPNBlackListContentProvider"
                , "vpn_black_list/#", 2);
    }

    private NetworkSpeedDatabase database;

    @Override
    public boolean onCreate() {
        database = new NetworkSpeedDatabase(getContext());
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Code 2 reports the single-row item type, although query, insert, delete and update
        // accept only code 1.
        String type;
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vpn_black_list";
                break;
            case 2:
                type = "vnd.android.cursor.item/vpn_black_list";
                break;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
        return type;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.query("vpn_black_list", projection, selection, selectionArgs,
                        sortOrder);
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder, CancellationSignal
                                cancellationSignal) {
        // Serves the same uris and runs the same database call as the five-argument overload.
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.query("vpn_black_list", projection, selection, selectionArgs,
                        sortOrder);
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // On DatabaseException the trace is printed and null is returned.
                long id = 0;
                try {
                    id = database.insert("vpn_black_list", values);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    return null;
                }
                // Appends the generated row id to the request uri, so id 3 yields vpn_black_list/3
                // under the same authority.
                return ContentUris.withAppendedId(uri, id);
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // If the delete throws, the trace is printed and the initial 0 is returned.
                int row = 0;
                try {
                    row = database.delete("vpn_black_list", selection, selectionArgs);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }
                return row;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[]
            selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // A failed update reports -1, while a failed delete reports 0.
                int row = -1;
                try {
                    row = database.update("vpn_black_list", values, selection, selectionArgs);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }
                return row;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }
}
