/*
 * Base activity for these screens that gives each one an alert manager, a themed loading dialog
 * built on first use, and a getActivity() returning the activity itself, so helpers can call it as
 * in a fragment. A separate static ProgressDialog is shared by all activities, and a new call
 * dismisses the one showing.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.progressview.MaterialProgressDialog;

public class LocalActivity extends AppCompatActivity {
    /**
     * Static, so it outlives the activity that opened it; progressDialog(...) replaces any dialog
     * still showing.
     */
    public static ProgressDialog progressDialog;
    MaterialProgressDialog loadingDialog;
    public AlertDialogManager alert = new AlertDialogManager();

    /**
     * true builds the dialog once, tints it with the saved theme color (black by default) and
     * shows it. false closes it if it was ever built. Errors are only printed.
     */
    public void setProgress(boolean y) {
        if (y) {
            try {
                if (loadingDialog == null) {
                    loadingDialog = new MaterialProgressDialog(getActivity());
                }
                loadingDialog.setLoaderColor(Color.parseColor(Utils.getPref(getActivity(), "APP_COLOR_THEME", "#000000")));
                loadingDialog.run();
            } catch (Exception e) {
                try {
                    System.out.println("" + e.toString());
                } catch (Exception e2) {
                    System.out.println("" + e2.toString());
                }
            }
        } else {
            try {
                if (loadingDialog != null) {
                    loadingDialog.ClosePD();
                }
            } catch (Exception e) {
                System.out.println("" + e.toString());
            }
        }
    }

    public static void progressDialog(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    public static void progressDialogDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public FragmentActivity getActivity() {
        return this;
    }

}
