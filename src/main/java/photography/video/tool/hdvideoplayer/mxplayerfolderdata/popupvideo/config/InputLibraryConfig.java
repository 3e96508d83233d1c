package photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How the video library was listed, read from the app's preferences; serv hands both values on
 * to MainActivity.
 */
public class InputLibraryConfig {
    private final SharedPreferences preferences;

    private InputLibraryConfig(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static InputLibraryConfig getSettings(Context context) {
        return new InputLibraryConfig(context);
    }

    public int get_Videocount_Type() {
        return preferences.getInt("Videocount_Type", 0);
    }

    public int get_Input_Type() {
        return preferences.getInt("Input_Type", 0);
    }
}
