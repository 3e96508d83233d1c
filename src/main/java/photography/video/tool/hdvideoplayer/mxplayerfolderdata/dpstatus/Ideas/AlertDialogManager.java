/*
 * Shows the user-facing messages of the idea screens: a no-connection dialog and a short toast.
 * The dialog's positive button opens the system wireless settings, and its negative button only
 * dismisses it. No state is kept between calls, so any instance serves.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import photography.video.tool.hdvideoplayer.R;

/**
 * The dialogs and toasts that the idea screens show.
 */
public class AlertDialogManager {

    /**
     * Tells that no connection is available, with a button to the system's network settings.
     */
    public void showNointernetSettingDialog(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Started from the given activity, so the settings screen opens over it and Back
                // returns there.
                activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Takes any context, not only an activity, and shows the message for the short toast length.
     */
    public void showAlertToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
