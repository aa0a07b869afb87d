package obteria.phototocoloringbook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens as a user would: starts them, draws frames, touches and clicks.
 */
final class Screens {

    //the coloring screen on a blank page, as the start screen opens it
    static ActivityController<SecondMainActivity> coloring(boolean premium) {
        MainActivity.isLastDrawing = false;
        return coloring(new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class)
                .putExtra("is_premium", premium));
    }

    static ActivityController<SecondMainActivity> coloring(Intent intent) {
        ActivityController<SecondMainActivity> controller =
                Robolectric.buildActivity(SecondMainActivity.class, intent).setup().visible();
        frame(controller.get());
        return controller;
    }

    //draws the screen as the system would, which runs DrawView.onDraw
    static Bitmap frame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decorView = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(screen));
        return screen;
    }

    static DrawView drawView(Activity activity) {
        return activity.findViewById(R.id.drawing);
    }

    //a pixel of the drawing's canvas
    static int pixel(Activity activity, int x, int y) {
        return drawView(activity).getCanvasBitmap().getPixel(x, y);
    }

    //one finger on the zoom layout, in its coordinates
    static void touch(Activity activity, int action, float x, float y) {
        ViewGroup zoomLayout = activity.findViewById(R.id.zoom_layout);
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        zoomLayout.dispatchTouchEvent(event);
        event.recycle();
    }

    //two fingers on the zoom layout
    static void touch(Activity activity, int action, float x0, float y0, float x1, float y1) {
        ViewGroup zoomLayout = activity.findViewById(R.id.zoom_layout);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        zoomLayout.dispatchTouchEvent(event);
        event.recycle();
    }

    //a finger stroke from one point to another
    static void stroke(Activity activity, float x1, float y1, float x2, float y2) {
        touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
        touch(activity, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(activity, MotionEvent.ACTION_UP, x2, y2);
        frame(activity);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        frame(activity);
    }

    //the text of the edit outlines button
    static String editOutlinesLabel(Activity activity) {
        return ((Button) activity.findViewById(R.id.edit_outlines_btn)).getText().toString();
    }

    //the palette button of a color
    static View paintButton(Activity activity, String color) {
        return activity.findViewById(R.id.paint_colors).findViewWithTag(color);
    }

    static String latestAlertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    //clicks the positive button of the latest alert
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Screens() {
    }
}
