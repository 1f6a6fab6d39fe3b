/*
 * Stand-in for the host app's SDK provider (<host package>.provider.SdkInvokeProvider), not the real
 * one: answers the host's version and api mode from its own settings. Tests and the example register
 * it with Robolectric.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class SdkInvokeProvider extends ContentProvider {
    public int versionCode;
    public String versionName;
    public String apiMode;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("getMetaAppVersionCode".equals(method)) {
            result.putInt("appVersionCode", versionCode);
        } else if ("getMetaAppVersionName".equals(method)) {
            result.putString("appVersionName", versionName);
        } else if ("getApiMode".equals(method)) {
            result.putString("mode", apiMode);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
