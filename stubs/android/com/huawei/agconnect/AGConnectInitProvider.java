// Stand-in for AppGallery Connect's start-up provider (library not served by any registry).
package com.huawei.agconnect;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** Declared in the manifest; initializes AGConnectInstance when the app starts. Holds no data. */
public class AGConnectInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        AGConnectInstance.initialize(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                        String sortOrder) { return null; }
    @Override
    public String getType(Uri uri) { return null; }
    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
