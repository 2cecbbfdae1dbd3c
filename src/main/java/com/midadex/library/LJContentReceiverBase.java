/*
 * Collects content URIs from a share intent and resolves them to file paths, keeping only those
 * whose MIME type starts with one of the accepted prefixes. Init must run first, because it stores
 * the content resolver and the split prefix list that both Receive and GetResolved depend on.
 * Receive clears the list, then keeps the EXTRA_STREAM items of an ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent whose type passes the check. Callers then index from 0 to GetCount()
 * - 1 into GetResolved or GetRawUri. "file" URIs are checked by the extension of their path,
 * "content" URIs by the resolver's type and DATA column, and any other scheme resolves to null.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class contains the basic/general receiver implementation.
 */
class LJContentReceiverBase {
    private static final String dataColumnName = MediaStore.Images.Media.DATA;
    private static final String[] dataColumnSet = { dataColumnName };

    /**
     * The regex splits on a pipe or a single space, so "image/|video/" gives ["image/", "video/"].
     */
    protected static final String szMimeTypeDelimiter = "(\\|)|( )";

    protected ContentResolver contentResolver = null;
    /**
     * Stays null until a matching intent arrives. GetCount then returns 0, and the getters throw.
     */
    protected ArrayList<Uri> uris = null;

    protected String[] mimeTypesArr = null;

    public int GetCount() {
            return ( (uris != null) ? uris.size() : 0 );
    }

    /**
     * Returns null when the URI fails the scheme, type or path checks, so callers must test each
     * result.
     */
    public String GetResolved(int nIndex) {
            return ResolveContentUri(uris.get(nIndex));
    }

    public Uri GetRawUri(int nIndex) {
            return uris.get(nIndex);
    }

    protected void Receive(Intent intent) {
            // Cleared first so a rejected intent leaves a count of 0 rather than the previous
            // intent's items.
            uris = null;

            if (intent == null)
                    return;

            // Ignore intents relaunched from the recent apps history
            if ( (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ) != 0 )
                    return;

            String action = intent.getAction();
            String type = intent.getType();

            if ( (action == null) || (type == null) )
                    return;

            if ( Intent.ACTION_SEND.equals(action) && IsValidMimeType(type) ) {
                    // Handle single item being sent
                    uris = new ArrayList<Uri>(1);
                    // The extra may be missing and give null. Such entries are stripped below.
                    uris.add( intent.getParcelableExtra(Intent.EXTRA_STREAM) );
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && IsValidMimeType(type) ) {
                    // Handle multiple items being sent
                    uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }

            // Removes every null entry, so [uri, null] becomes [uri] and GetCount returns 1.
            if (uris != null)
                    uris.removeAll( Collections.singleton(null) );
    }

    protected void Init(Activity activity, String mimeTypes) {
            contentResolver = activity.getContentResolver();
            // An empty string splits to [""], which IsValidMimeTypeImpl treats as "accept any
            // type".
            mimeTypesArr = mimeTypes.split(szMimeTypeDelimiter);
    }

    private String ResolveContentUri(Uri uri) {
            String scheme = uri.getScheme();
            if (scheme == null)
                    return null;

            if ("file".equals(scheme)) {
                    String path = uri.getPath();
                    if (path == null || path.isEmpty()) {
                            return null;
                    }
                    // A path with no dot or an unknown extension gives a null type, and the file
                    // is rejected.
                    String type = GetMimeType(path);
                    if ( !IsValidMimeType(type) )
                            return null;
                    return path;
            } else if ("content".equals(scheme)) {
                    // The type comes from the provider, not from the URI text.
                    String type = contentResolver.getType(uri);
                    if ( !IsValidMimeType(type) )
                            return null;

                    // Only the first row's path is used. A cursor without the path column gives
                    // null.
                    Cursor cursor = contentResolver.query(uri, dataColumnSet, null, null, null);
                    if (cursor != null) {
                            String path = null;
                            // Only the first row is read. A missing DATA column leaves path null.
                            if (cursor.moveToFirst() && cursor.getColumnIndex(dataColumnName) >= 0)
                                    path = cursor.getString(cursor.getColumnIndex(dataColumnName));
                            cursor.close();
                            if (path == null || path.isEmpty()) {
                                    return null;
                            }
                            return path;
                    }
                    return null;
            } else {
                    return null;
            }
    }

    /**
     * Both the intent's type and each resolved item's type pass through this check.
     */
    private boolean IsValidMimeType(String type) {
            return IsValidMimeTypeImpl(type);
    }

    private boolean IsValidMimeTypeImpl(String type) {
            if (type == null)
                    return false;

            // No-restrictions special case
            if ( (mimeTypesArr.length == 1) && mimeTypesArr[0].isEmpty() )
                    return true;

            for (String mimeType : mimeTypesArr) {
                    // Prefix match: "image/" accepts "image/png", but the entry "image/png" would
                    // reject "image/jpeg".
                    if ( type.startsWith(mimeType) )
                            return true;
            }

            return false;
    }

    private static final String GetExtension(String szPath) {
            // The last dot in the whole path is used, so "/sdcard/pic.jpg" gives "jpg".
            int iDot = szPath.lastIndexOf('.');
            if (iDot >= 0)
                return szPath.substring(iDot + 1);
            else
                return null;
    }

    private static String GetMimeType(String szPath) {
            String szExt = GetExtension(szPath);
            // A path ending in a dot yields an empty extension and therefore a null type.
            return ( ( (szExt == null) || szExt.isEmpty() ) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(szExt) );
    }
}
