package photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.List;

/**
 * The popup's sizes and the checks that serv makes of files and of the app.
 */
public class StaaticVariable {
    /**
     * The popup's width in dp for a portrait and for a landscape video.
     */
    public static int Portrait_Width = 150;
    public static int Landscape_width = 250;

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * Brings the app to the front through its launcher activity, in a new task.
     */
    public static void OpenApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * True unless a process of this app runs in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }
}
