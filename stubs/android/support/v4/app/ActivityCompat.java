/*
 * Stand-in for android.support.v4.app.ActivityCompat (support-v4, served only as the .aar that
 * comes with the FileProvider stood in for beside it): the two
 * permission calls the app makes, handed on to the framework's own. Not the vendor's code.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls the framework on every API level, unlike the support library, which answers the
        // request itself below API 23.
        activity.requestPermissions(permissions, requestCode);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
