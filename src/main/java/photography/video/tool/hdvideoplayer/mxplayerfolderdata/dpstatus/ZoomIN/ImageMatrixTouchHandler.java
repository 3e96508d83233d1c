/*
 * Applies touch gestures to an ImageView by editing one Matrix and setting it as the view's image
 * matrix after every event. Each gesture first copies matrix into savedMatrix. Every move then
 * rebuilds matrix from that copy plus the whole offset or scale since the gesture began, so
 * rounding doesn't pile up across moves. mode decides whether a move drags, zooms or does nothing.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.ZoomIN;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom and drag for an ImageView, through its image matrix: one finger drags, two fingers
 * zoom about their midpoint.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Set back to NONE when any finger lifts, so a remaining finger doesn't drag until a new first
     * touch.
     */
    int mode = NONE;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing in pixels when the zoom began; each move's scale is measured against it.
     */
    float oldDistance = 1f;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first touch switches the scale type; after that, matrix already holds
                // what the view shows.
                if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
                    // Starts from the matrix that the current scale type draws with.
                    matrix.set(view.getImageMatrix());
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                }
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = distance(event);
                // Fingers closer than 10 px start no zoom, which keeps the later division away
                // from a near-zero spacing.
                if (oldDistance > 10f) {
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newDistance = distance(event);
                    if (newDistance > 10f) {
                        matrix.set(savedMatrix);
                        // Example: fingers 20 px apart at the start and 40 px apart now give scale
                        // 2 about the saved midpoint.
                        float scale = newDistance / oldDistance;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        view.setImageMatrix(matrix);
        return true;
    }

    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
