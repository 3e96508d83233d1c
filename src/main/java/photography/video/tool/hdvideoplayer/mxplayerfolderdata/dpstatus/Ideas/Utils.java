/*
 * Static helpers for the image screens: typed access to one private preferences file named after
 * the package, a network check, date formatting, storage checks and creation of the save folder.
 * Preference writers catch and print any exception, but the readers do not. CreateDir ties the
 * storage helpers together, returning the folder path or an empty string, and may prompt for a
 * media scan.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import photography.video.tool.hdvideoplayer.R;

/**
 * Holds no instance state; every member is static.
 */
public class Utils {
    public static String TAG = "Utils";
    /**
     * Each setter writes the file named by the package with apply(), which commits in the
     * background but updates the in-memory values at once, so a read right after sees the new
     * value.
     */
    public static void setPref(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns defaultValue when the key is absent. A key stored with another type makes getString
     * throw ClassCastException, which is not caught here.
     */
    public static String getPref(Context context, String key, String defaultValue) {
        SharedPreferences hPref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return hPref.getString(key, defaultValue);
    }

    public static void setPref(Context context, String key, int value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same rules as the String getter, for ints.
     */
    public static int getPref(Context context, String key, int defaultValue) {
        SharedPreferences hPref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return hPref.getInt(key, defaultValue);
    }

    public static void setPref(Context context, String key, long value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static long getPref(Context context, String key, long defaultValue) {
        SharedPreferences hPref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return hPref.getLong(key, defaultValue);
    }

    /**
     * putBoolean unboxes the value, so a null Boolean throws inside the try; the error is only
     * printed and the key stays unchanged.
     */
    public static void setPref(Context context, String key, Boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Only mobile and Wi-Fi are checked, and a network still connecting counts as connected. Any
     * other network type, or any exception, gives false.
     */
    public static boolean isInternetConnected(final Context applicationContext) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager falls through to the final return false.
            if (connectivityManager != null) {
                NetworkInfo mobileStateInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiStateInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // Mobile is checked first, but either type alone is enough.
                if (mobileStateInfo != null
                        && mobileStateInfo.isConnectedOrConnecting()) {
                    return true;
                } else if (wifiStateInfo != null
                        && wifiStateInfo.isConnectedOrConnecting()) {

                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }
        return false;

    }

    /**
     * Uses the Holo light dialog theme on API 11 and above, and the older light no-title theme
     * below.
     */
    public static ContextThemeWrapper GetDialogContext(Activity activity) {
        ContextThemeWrapper context = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            context = new ContextThemeWrapper(activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            context = new ContextThemeWrapper(activity,
                    android.R.style.Theme_Light_NoTitleBar);
        }
        return context;
    }

    public static boolean isSDcardMounted() {
        /** First of all check if sdcard is mounted or not **/
        String state = Environment.getExternalStorageState();
        // A read-only mount reports a different state and gives false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Parses getTime with the pattern atStart, then rewrites it with Format, both in the default
     * locale; "0930" with "HHmm" and "HH:mm" gives "09:30". A parse failure or a bad pattern gives
     * an empty string.
     */
    public static String format(String getTime, String atStart, String Format) {
        Date date = null;

        try {
            date = new SimpleDateFormat(atStart, Locale.getDefault()).parse(getTime);
            SimpleDateFormat formatter = new SimpleDateFormat(Format, Locale.getDefault());
            try {
                return formatter.format(date);
            } catch (Exception e) {
                System.out.println("" + e.toString());
                return "";
            }
        } catch (Exception e) {
            System.out.println("" + e.toString());
            return "";
        }


    }
    /**
     * Formats milliseconds since the epoch with Format. A bad pattern makes the constructor throw,
     * which gives an empty string.
     */
    public static String format(long currenttime, String Format) {
        Date date = null;
        try {
            date = new Date(currenttime);
            SimpleDateFormat formatter = new SimpleDateFormat(Format, Locale.getDefault());
            try {
                return formatter.format(date);
            } catch (Exception e) {
                System.out.println("" + e.toString());
                return "";
            }
        } catch (Exception e) {
            System.out.println("" + e.toString());
            return "";
        }
    }

    /**
     * A grant to either the calling process or this app counts.
     */
    public static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the absolute path of the save folder under Constant.storagePath, creating it as
     * needed. It returns an empty string when storage is not mounted, the write permission is
     * missing, or the folder still does not exist after two mkdirs attempts.
     */
    public static String CreateDir(final Activity activity, boolean isNeedMessage) {
        String filePath = "";
        /** External Memory (SD CARD) **/
        if (Utils.isSDcardMounted()) {
            if (Utils.hasExternalStoragePermission(activity)) {
                File destDir = new File(Constant.storagePath, "fashionhub");

                if (!destDir.exists()) {
                    if (destDir.mkdirs()) {
                        destDir = new File(Constant.storagePath, "fashionhub");
                    }
                }
                // Second attempt in case the first mkdirs did not leave the folder in place.
                if (!destDir.exists()) {
                    if (destDir.mkdirs()) {
                        destDir = new File(Constant.storagePath, "fashionhub");
                    }
                }
                if (destDir.exists()) {
                    filePath = destDir.getAbsolutePath();
                }
                File file = new File(Constant.storagePath);
                // The prompt appears only when the base storage folder exists but the subfolder
                // could not be made, and only if the caller asked for messages.
                if (file.exists() && !destDir.exists() && isNeedMessage) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Utils.GetDialogContext(activity));
                        builder.setMessage(R.string.sdcard_scan_message);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.btn_sdcard_scan, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    System.out.println("" + e.toString());
                                    // If dismissing fails, the scan request is skipped.
                                    return;
                                }
                                // Asks the media scanner to scan the storage folder again.
                                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Constant.storagePath)));
                                activity.sendBroadcast(scanIntent);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                try {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    System.out.println("" + e.toString());
                                }
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Buttons exist only once the dialog is shown, so tinting comes after
                        // show(). A malformed saved color throws here, and the dialog stays up
                        // untinted.
                        int themeColor = Color.parseColor(getPref(activity, "APP_COLOR_THEME", "#000000"));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
                    } catch (Exception e) {
                        System.out.println("" + e.toString());
                    }
                }
            }
        }
        return filePath;
    }


}
