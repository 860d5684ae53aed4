/*
 * Stand-in for a phone's media store, which belongs to the host and not to the app. It keeps its
 * audio rows in memory and understands the "<column>=?" selections that SettingActivity passes.
 * The app's manifest does not declare it: tests and runs register it for the "media" authority.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class InMemoryMediaProvider extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE};

    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : matching(selection, selectionArgs)) {
            Object[] values = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                values[i] = row.get(COLUMNS[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = matching(selection, selectionArgs);
        rows.removeAll(found);
        return found.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Rows whose column named in a "<column>=?" selection equals the first argument; all without one. */
    private List<ContentValues> matching(String selection, String[] selectionArgs) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            if (selection == null
                    || selectionArgs[0].equals(row.getAsString(selection.substring(0, selection.indexOf("=?"))))) {
                found.add(row);
            }
        }
        return found;
    }
}
