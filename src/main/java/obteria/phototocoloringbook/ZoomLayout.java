package obteria.phototocoloringbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Zoom container around the DrawView. One finger goes straight to the drawing. A second finger
 * takes the gesture over, so the drawing gets ACTION_CANCEL, and then pinching scales the drawing
 * about the fingers' focus point and moving the fingers pans it.
 */
public class ZoomLayout extends FrameLayout {

    //scale bounds of the drawing
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 8f;

    //pinch detection
    private ScaleGestureDetector scaleDetector;
    //current scale of the drawing
    private float scale = MIN_SCALE;
    //focus point of the fingers at the last event, and how many fingers it was taken from
    private float lastFocusX, lastFocusY;
    private int lastPointerCount;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                View child = getChildAt(0);
                float newScale = Math.max(MIN_SCALE, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                float factor = newScale / scale;
                // The child is scaled about its top left corner. The canvas point under the focus
                // stays under it: focus = translation + scale * point.
                child.setPivotX(0);
                child.setPivotY(0);
                child.setTranslationX(detector.getFocusX() - factor * (detector.getFocusX() - child.getTranslationX()));
                child.setTranslationY(detector.getFocusY() - factor * (detector.getFocusY() - child.getTranslationY()));
                child.setScaleX(newScale);
                child.setScaleY(newScale);
                scale = newScale;
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A second finger takes the gesture from the drawing.
        return event.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        //focus point of the fingers
        float focusX = 0, focusY = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            focusX += event.getX(i);
            focusY += event.getY(i);
        }
        focusX /= pointerCount;
        focusY /= pointerCount;
        // A move of the same fingers pans the drawing. When a finger comes or goes, the focus
        // jumps, so that move only sets the new focus.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointerCount == lastPointerCount) {
            View child = getChildAt(0);
            child.setTranslationX(child.getTranslationX() + focusX - lastFocusX);
            child.setTranslationY(child.getTranslationY() + focusY - lastFocusY);
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastPointerCount = event.getActionMasked() == MotionEvent.ACTION_MOVE ? pointerCount : 0;
        return true;
    }
}
