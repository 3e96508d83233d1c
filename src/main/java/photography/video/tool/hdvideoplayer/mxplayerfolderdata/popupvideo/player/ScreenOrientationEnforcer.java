/*
 * Holds the screen in landscape by adding a zero-sized overlay window that can't be touched or
 * focused and whose layout params ask for sensor landscape. The request lasts while the window
 * stays attached. The shown flag makes repeated start or stop calls do nothing. TYPE_PHONE windows
 * need the app's overlay permission.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * Holds the screen in landscape through an invisible overlay window that asks for it.
 */
public class ScreenOrientationEnforcer {
    private final WindowManager windowManager;
    private final View view;
    private boolean shown;

    public ScreenOrientationEnforcer(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new View(context);
    }

    public void start() {
        if (shown) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);
        // Sensor landscape still lets the device turn between its two landscape sides.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        windowManager.addView(view, params);
        shown = true;
    }

    public void stop() {
        if (shown) {
            windowManager.removeView(view);
            shown = false;
        }
    }
}
