/*
 * A title-less dialog whose only content is an indeterminate ProgressBar on a transparent window.
 * setLoaderColor tints the spinner. run shows the dialog so that taps outside don't close it, and
 * ClosePD dismisses it only while it is showing.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner alone in a dialog, tinted with the app's colour.
 */
public class MaterialProgressDialog extends Dialog {
    ProgressBar progressBar;

    public MaterialProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressBar = new ProgressBar(context);
        setContentView(progressBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setLoaderColor(int color) {
        // SRC_IN keeps the spinner's shape and replaces its colour with the given one.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void run() {
        setCanceledOnTouchOutside(false);
        show();
    }

    public void ClosePD() {
        if (isShowing()) {
            dismiss();
        }
    }
}
