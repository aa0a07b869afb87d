/*
 * Robolectric tests of the start screen and of how the coloring screen takes up a picked photo. A
 * pick is simulated end to end: the method button's gallery intent is captured, a PNG made in
 * memory is served for a fixed content URI, and the result is delivered back. The intent
 * MainActivity then starts is handed to Screens.coloring. Checks read private files, the
 * DrawView's outline and canvas bitmaps, the outline settings sheet and the outline button label.
 * MainActivity's static flags carry over between screens, and several tests set or rely on them.
 */
package obteria.phototocoloringbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.SeekBar;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * Fixed content URI. The shadow content resolver serves whatever stream is registered for it,
     * so MainActivity's openInputStream reads the test's bytes.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    //a landscape photo: white, with a red rectangle from (30, 20) to (90, 60)
    private static Bitmap landscapePhoto() {
        // The photo is 120 wide by 80 high, so it is landscape and gets turned upright when
        // fitted.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        canvas.drawRect(30, 20, 90, 60, paintOf(Color.RED));
        return photo;
    }

    private static Paint paintOf(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * The start screen is not made visible because it is only clicked, never drawn.
     */
    private static MainActivity startScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    //picks an image on the start screen with a method's button; returns what the screen opened
    private static Intent pick(MainActivity activity, int methodButton, byte[] image) {
        activity.findViewById(methodButton).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pickIntent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        assertEquals("image/*", pickIntent.getType());
        // The stream is registered before the result is delivered, since onActivityResult opens it
        // at once.
        shadowOf(activity.getContentResolver()).registerInputStream(PICKED, new ByteArrayInputStream(image));
        shadow.receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(PICKED));
        // The result is null when the pick opened nothing.
        return shadow.getNextStartedActivity();
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    //an image of the app's private files
    private static Bitmap privateImage(Context context, String name) throws IOException {
        try (InputStream is = context.openFileInput(name)) {
            return BitmapFactory.decodeStream(is);
        }
    }

    private static int opaqueCount(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only fully opaque pixels count. The outline bitmap is transparent away from its
                // lines, so this measures how much outline was traced.
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * One screen runs all three ways in. A sketch pick stores the photo at its own 120 px width
     * and sets method 2, the blank page removes the stored photo, and last drawing sets the flag.
     */
    @Test
    public void eachWayInOpensTheColoringScreen() throws Exception {
        MainActivity activity = startScreen();
        Intent opened = pick(activity, R.id.photo_sketch_btn, png(landscapePhoto()));
        assertEquals(SecondMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, MainActivity.methodSelected);
        assertFalse(MainActivity.isLastDrawing);
        assertEquals(120, privateImage(activity, "original_image.png").getWidth());

        activity.findViewById(R.id.blank_page_btn).performClick();
        assertEquals(SecondMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.getFileStreamPath("original_image.png").exists());
        assertFalse(MainActivity.isLastDrawing);

        activity.findViewById(R.id.last_drawing_btn).performClick();
        assertEquals(SecondMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.isLastDrawing);
    }

    /**
     * A cancelled pick with no data starts nothing. Three bytes that are no image decode to
     * nothing, so no photo file is written and no screen opens.
     */
    @Test
    public void cancelledOrUnreadablePickOpensNothing() {
        MainActivity activity = startScreen();
        activity.findViewById(R.id.photo_edges_btn).performClick();
        Intent pickIntent = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertNull(pick(activity, R.id.photo_edges_btn, new byte[] {1, 2, 3}));
        assertFalse(activity.getFileStreamPath("original_image.png").exists());
    }

    /**
     * An edge pick opens the coloring screen with the rectangle's outline traced, the sliders
     * sheet shown and the label set for an existing outline.
     */
    @Test
    public void pickedPhotoIsTracedIntoOutlines() throws Exception {
        Intent opened = pick(startScreen(), R.id.photo_edges_btn, png(landscapePhoto()));
        SecondMainActivity coloring = Screens.coloring(opened).get();
        // Turned upright, the rectangle spans x 120..201 and y 61..183 of the 320x244 canvas.
        Bitmap outline = Screens.drawView(coloring).getLastOutlineBitmap();
        // Points on the left, right and top edges of the rectangle are black, while its inside and
        // the area outside stay transparent.
        assertEquals(Color.BLACK, outline.getPixel(121, 120));
        assertEquals(Color.BLACK, outline.getPixel(200, 120));
        assertEquals(Color.BLACK, outline.getPixel(160, 61));
        assertEquals(Color.TRANSPARENT, outline.getPixel(160, 120));
        assertEquals(Color.TRANSPARENT, outline.getPixel(40, 120));
        // The outline is kept apart from the canvas, which stays white.
        assertEquals(Color.WHITE, Screens.pixel(coloring, 40, 120));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertEquals("Edit Outlines", Screens.editOutlinesLabel(coloring));
    }

    /**
     * rotateBitmapIfNeeded and resize are called directly on the screen's DrawView, without a
     * pick.
     */
    @Test
    public void landscapePhotoIsTurnedUprightAndCenteredOnWhite() {
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The top left quarter is red; turned right, it becomes the top right quarter.
        new Canvas(photo).drawRect(0, 0, 60, 40, paintOf(Color.RED));
        SecondMainActivity coloring = Screens.coloring(false).get();
        DrawView drawView = Screens.drawView(coloring);
        // resize gets the rotated picture and the 320x244 canvas size.
        Bitmap fitted = drawView.resize(drawView.rotateBitmapIfNeeded(photo), 320, 244);
        assertEquals(320, fitted.getWidth());
        assertEquals(244, fitted.getHeight());
        // 80x120 upright, scaled by 244/120 to 162x244 and centered: x 79..241.
        assertEquals(Color.WHITE, fitted.getPixel(70, 120));
        assertEquals(Color.WHITE, fitted.getPixel(250, 120));
        // The quarters of the fitted image split at x 160 and y 122, and only the top right
        // quarter is red.
        assertEquals(Color.RED, fitted.getPixel(220, 20));
        assertEquals(Color.BLUE, fitted.getPixel(100, 20));
        assertEquals(Color.BLUE, fitted.getPixel(220, 220));
    }

    /**
     * The detail slider shows the threshold as 110 - progress, so progress 100 is threshold 10 and
     * progress 30 is threshold 80. Thickness starts at 6, and higher values thicken the outline.
     */
    @Test
    public void outlineSlidersMapToThresholdsAndRetraceOnRelease() throws Exception {
        Intent opened = pick(startScreen(), R.id.photo_sketch_btn, png(landscapePhoto()));
        SecondMainActivity coloring = Screens.coloring(opened).get();
        DrawView drawView = Screens.drawView(coloring);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        SeekBar detail = sheet.findViewById(R.id.detail_seekBar);
        SeekBar thickness = sheet.findViewById(R.id.thickness_seekBar);
        // The sketch method starts at threshold 20: progress 100 - 20 + 10.
        assertEquals(90, detail.getProgress());
        assertEquals(6, thickness.getProgress());
        // Opaque pixel counts compare the amount of outline between settings.
        int plain = opaqueCount(drawView.getLastOutlineBitmap());

        release(coloring, thickness, 12);
        int thicker = opaqueCount(drawView.getLastOutlineBitmap());
        release(coloring, thickness, 0);
        int thinner = opaqueCount(drawView.getLastOutlineBitmap());
        assertTrue(thicker > plain);
        assertTrue(thinner < plain);

        release(coloring, detail, 100);
        assertEquals(10f, drawView.getDetailThreshold(), 0f);
        release(coloring, detail, 30);
        assertEquals(80f, drawView.getDetailThreshold(), 0f);
    }

    //moves a slider and lets it go
    private static void release(Activity activity, SeekBar seekBar, int progress) {
        // setProgress alone is a change not made by the user, so the release callback is called
        // here as a finished drag would call it.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Screens.frame(activity);
    }

    /**
     * Pausing stores the drawing and the outline. The last drawing button on a fresh start screen
     * brings both back, with the outline label.
     */
    @Test
    public void lastDrawingAndOutlineComeBack() throws Exception {
        Intent opened = pick(startScreen(), R.id.photo_edges_btn, png(landscapePhoto()));
        ActivityController<SecondMainActivity> controller = Screens.coloring(opened);
        Screens.stroke(controller.get(), 40, 20, 280, 20);
        controller.pause();

        MainActivity startAgain = startScreen();
        startAgain.findViewById(R.id.last_drawing_btn).performClick();
        SecondMainActivity restored = Screens.coloring(shadowOf(startAgain).getNextStartedActivity()).get();
        assertEquals(Color.BLACK, Screens.pixel(restored, 160, 20));
        assertEquals(Color.BLACK, Screens.drawView(restored).getLastOutlineBitmap().getPixel(121, 120));
        assertEquals("Edit Outlines", Screens.editOutlinesLabel(restored));
    }

    /**
     * A stale lastOutline.png is written through a first screen's private files. A blank-page
     * session that pauses without an outline must remove it and still store lastDrawing.png.
     */
    @Test
    public void pauseWithoutOutlineRemovesTheStaleOutline() throws Exception {
        SecondMainActivity seed = Screens.coloring(false).get();
        try (FileOutputStream fos = seed.openFileOutput("lastOutline.png", 0)) {
            fos.write(png(landscapePhoto()));
        }
        ActivityController<SecondMainActivity> controller = Screens.coloring(false);
        Screens.stroke(controller.get(), 40, 20, 280, 20);
        controller.pause();
        assertFalse(seed.getFileStreamPath("lastOutline.png").exists());
        Bitmap lastDrawing = privateImage(seed, "lastDrawing.png");
        assertEquals(Color.BLACK, lastDrawing.getPixel(160, 20));

        // The flag is set directly because Screens.coloring(boolean) resets it to false, while the
        // Intent overload leaves it as it is.
        MainActivity.isLastDrawing = true;
        SecondMainActivity restored = Screens.coloring(new Intent(seed, SecondMainActivity.class)).get();
        // With no outline file, the label is back to Create Outlines.
        assertEquals("Create Outlines", Screens.editOutlinesLabel(restored));
        assertEquals(Color.BLACK, Screens.pixel(restored, 160, 20));
    }
}
