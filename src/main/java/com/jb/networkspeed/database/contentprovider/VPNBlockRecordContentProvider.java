/*
 * Serves the vpn_block_record table of NetworkSpeedDatabase to other components as a
 * ContentProvider. Its static UriMatcher tells the table path (code 1) from a path ending in a
 * numeric row id (code 2). getType describes both codes, while query, insert, delete and update
 * act only on code 1 and throw IllegalArgumentException for anything else. The helper created in
 * onCreate is shared by every call. Write failures arrive as DatabaseException, which is printed
 * and turned into null, 0 or -1 depending on the operation.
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

public class VPNBlockRecordContentProvider extends ContentProvider {
    private static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The two literals join into the provider's full class name, and a uri must carry exactly
        // that authority; vpn_block_record matches code 1 and vpn_block_record/8 matches code 2.
        uriMatcher.addURI("com.jb.networkspeed.database.contentprovider" +
                ".VPNBlockRecordContentProvider", "vpn_block_record", 1);
        uriMatcher.addURI("com.jb.networkspeed.database.contentprovider" +
                ".VPNBlockRecordContentProvider", "vpn_block_record/#", 2);
    }

    private NetworkSpeedDatabase database;

    @Override
    public boolean onCreate() {
        // Created here because the platform calls onCreate before any query or write, and all of
        // those dereference this field.
        database = new NetworkSpeedDatabase(getContext());
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns the dir type for the table and the item type for one row.
        String type;
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vpn_block_record";
                break;
            case 2:
                type = "vnd.android.cursor.item/vpn_block_record";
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
                return database.query("vpn_block_record", projection, selection, selectionArgs,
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
        // Accepts the same uris and issues the same database query as the five-argument overload.
        switch (uriMatcher.match(uri)) {
            case 1:
                return database.query("vpn_block_record", projection, selection, selectionArgs,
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
                // If insert throws DatabaseException, null is returned.
                long id = 0;
                try {
                    id = database.insert("vpn_block_record", values);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    return null;
                }
                // Builds the result from the request uri plus the new id, so id 21 gives
                // vpn_block_record/21.
                return ContentUris.withAppendedId(uri, id);
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // Returns 0 when the delete throws, after printing the trace.
                int row = 0;
                try {
                    row = database.delete("vpn_block_record", selection, selectionArgs);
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
                // Returns -1 when the update throws, which differs from delete's 0 on failure.
                int row = -1;
                try {
                    row = database.update("vpn_block_record", values, selection, selectionArgs);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }
                return row;
            default:
                throw new IllegalArgumentException("this is unknown uri:" + uri);
        }
    }
}
