/*
 * Callbacks that HomeWatcher makes on home and recent-apps presses.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
