/*
 * Typed reads of the popup's options from the SharedPreferences file named after the package. Each
 * getSettings call makes a new instance over that file. Background playing defaults to off, and
 * both subtitle options default to on.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The popup's settings, read from the app's preferences (the file that Utils.setPref writes).
 */
public class AppSettings {
    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static AppSettings getSettings(Context context) {
        return new AppSettings(context);
    }

    public boolean getbackgroundplayingPopup() {
        return preferences.getBoolean("backgroundplayingPopup", false);
    }

    public boolean getSubtitle() {
        return preferences.getBoolean("subtitle", true);
    }

    public boolean getInternalSubtitle() {
        return preferences.getBoolean("internalSubtitle", true);
    }
}
