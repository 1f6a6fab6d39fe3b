package com.meta.android.mpg.mix.device;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where screen recordings are written: the app's own Movies folder (no storage permission needed).
 */
public class RecordStorage {

    public static String getRecordDir() {
        Context context = AppContext.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "records");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
