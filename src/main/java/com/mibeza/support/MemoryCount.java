package com.mibeza.support;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Free memory and free storage, in MB, for the low-memory warnings of the live ECG.
 */
public class MemoryCount {

    private static final long MB = 1024L * 1024L;

    /** Free RAM in MB. */
    public static long freeRamMemorySize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / MB;
    }

    /** Free space in MB on the external storage the ECG files are saved to (0 when there is none). */
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return 0;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() / MB;
    }
}
