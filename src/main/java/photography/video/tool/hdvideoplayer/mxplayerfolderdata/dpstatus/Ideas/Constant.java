package photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas;

import android.os.Environment;

public class Constant {
    /**
     * The external storage folder in which Utils.CreateDir makes fashionhub/.
     */
    public static String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
}
