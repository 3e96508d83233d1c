package photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a saved image to the share chooser.
 */
public class ChangeConstants {

    /**
     * The file goes out through the app's FileProvider, as a content Uri that the receiver may
     * read.
     */
    public static void shareImageDialog(Activity activity, String filePath, String fileName) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share image"));
    }
}
