/*
 * Reports a fixed size once setFixedVideoSize gets two positive values, and otherwise measures as
 * VideoView does. Zero or a negative value in either field restores normal measuring.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that measures to the size the popup gives it.
 */
public class VodView extends VideoView {
    private int fixedWidth;
    private int fixedHeight;

    public VodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedVideoSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        // Without this, the new size would wait for some other layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
