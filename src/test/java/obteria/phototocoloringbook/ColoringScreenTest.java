/*
 * Robolectric tests of the coloring screen. Each one opens SecondMainActivity on a blank page
 * through Screens.coloring, with or without premium. It then clicks buttons and sends synthetic
 * one- and two-finger events to the zoom layout. Results are read back from the DrawView's canvas
 * and outline bitmaps, button backgrounds and drawables, the latest dialog, and one field read by
 * reflection. Screens.stroke and Screens.click draw a frame after acting, so pixel checks see the
 * drawing as it stands after that frame. Touch coordinates go to the zoom layout, and while the
 * drawing is unzoomed the checks read the same numbers as canvas pixels.
 */
package obteria.phototocoloringbook;

import android.content.ContentUris;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

import static obteria.phototocoloringbook.Screens.click;
import static obteria.phototocoloringbook.Screens.editOutlinesLabel;
import static obteria.phototocoloringbook.Screens.pixel;
import static obteria.phototocoloringbook.Screens.stroke;
import static obteria.phototocoloringbook.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ColoringScreenTest {

    /**
     * Gray background that a selected brush or tool button is expected to carry. isSelected needs
     * both a ColorDrawable background and exactly this color, so any other background reads as not
     * selected.
     */
    private static final int SELECTED = 0xFFA0A0A0;

    //how many pixels of column x, from y0 to y1, are not white
    private static int paintedHeight(SecondMainActivity activity, int x, int y0, int y1) {
        // Both ends count, so the 80..120 window scans 41 pixels. A horizontal stroke crossing
        // column x adds about its width, and callers accept a small range around the brush width
        // rather than one exact number.
        int count = 0;
        for (int y = y0; y <= y1; y++) {
            if (pixel(activity, x, y) != Color.WHITE) {
                count++;
            }
        }
        return count;
    }

    private static boolean isSelected(SecondMainActivity activity, int id) {
        View button = activity.findViewById(id);
        return button.getBackground() instanceof ColorDrawable && ((ColorDrawable) button.getBackground()).getColor() == SELECTED;
    }

    //whether a palette button shows the pressed frame
    private static boolean isPressed(SecondMainActivity activity, String color) {
        // Drawables loaded from the same resource share one ConstantState, so equal states mean
        // the button currently shows paint_pressed rather than its plain frame.
        ImageButton button = (ImageButton) Screens.paintButton(activity, color);
        return button.getDrawable().getConstantState()
                == ResourcesCompat.getDrawable(activity.getResources(), R.drawable.paint_pressed, null).getConstantState();
    }

    //picks the first color of the open color dialog and paints a stroke with it; returns the color
    private static int paintWithFirstDialogColor(SecondMainActivity activity, int colorsId) {
        // The colors sit in rows inside the dialog's container, so the first row's first child is
        // the first color. Its tag holds the color string that the returned int is parsed from.
        LinearLayout colors = ShadowDialog.getLatestDialog().findViewById(colorsId);
        View color = ((LinearLayout) colors.getChildAt(0)).getChildAt(0);
        color.performClick();
        // The stroke crosses (160, 100), which is the pixel callers compare with the returned
        // color.
        stroke(activity, 40, 100, 280, 100);
        return Color.parseColor(color.getTag().toString());
    }

    /**
     * The screen starts in black with the small brush selected, so a first stroke needs no setup.
     */
    @Test
    public void strokePaintsInColorAtBrushSize() {
        SecondMainActivity activity = Screens.coloring(false).get();
        stroke(activity, 40, 100, 280, 100);
        assertEquals(Color.BLACK, pixel(activity, 160, 100));
        // small_size is 10 dp, at density 1 a 10 px line
        int height = paintedHeight(activity, 160, 80, 120);
        assertTrue("stroke height " + height, height >= 9 && height <= 12);
        assertTrue(isSelected(activity, R.id.small_brush_btn));
    }

    /**
     * Paint and erase each keep their own brush size. Choosing erase shows its own xlarge, a size
     * picked while erasing stays with erase, and picking a palette color goes back to paint with
     * large still selected.
     */
    @Test
    public void paintAndEraseRememberTheirOwnBrushSizes() {
        SecondMainActivity activity = Screens.coloring(false).get();
        click(activity, R.id.large_brush_btn);
        assertTrue(isSelected(activity, R.id.large_brush_btn));
        assertFalse(isSelected(activity, R.id.small_brush_btn));

        click(activity, R.id.erase_btn);
        assertTrue(isSelected(activity, R.id.xlarge_brush_btn));
        assertFalse(isSelected(activity, R.id.large_brush_btn));
        click(activity, R.id.medium_brush_btn);

        Screens.paintButton(activity, "#ff0000ff").performClick();
        assertTrue(isSelected(activity, R.id.large_brush_btn));
        assertFalse(isSelected(activity, R.id.medium_brush_btn));
        assertFalse(isSelected(activity, R.id.erase_btn));
        stroke(activity, 40, 100, 280, 100);
        int height = paintedHeight(activity, 160, 60, 140);
        // The large brush is expected to paint 21 to 24 pixels high across column 160.
        assertTrue("stroke height " + height, height >= 21 && height <= 24);

        // Erase comes back with the medium size chosen for it earlier, and its button shows
        // selected together with that size.
        click(activity, R.id.erase_btn);
        assertTrue(isSelected(activity, R.id.medium_brush_btn));
        assertTrue(isSelected(activity, R.id.erase_btn));
    }

    /**
     * The black palette button starts pressed. Pressing red moves the pressed frame there and sets
     * the stroke color.
     */
    @Test
    public void paletteButtonSelectsItsColor() {
        SecondMainActivity activity = Screens.coloring(false).get();
        assertTrue(isPressed(activity, "#ff000000"));
        Screens.paintButton(activity, "#ffff0000").performClick();
        assertTrue(isPressed(activity, "#ffff0000"));
        assertFalse(isPressed(activity, "#ff000000"));
        stroke(activity, 40, 100, 280, 100);
        assertEquals(Color.RED, pixel(activity, 160, 100));
    }

    /**
     * The tan button opens a dialog of skin tones. The stroke takes the picked tone, while the
     * palette keeps the tan button pressed.
     */
    @Test
    public void skinColorButtonOpensSkinTones() {
        SecondMainActivity activity = Screens.coloring(false).get();
        Screens.paintButton(activity, "#ffd2b48c").performClick();
        int tone = paintWithFirstDialogColor(activity, R.id.skin_paint_colors);
        assertEquals(tone, pixel(activity, 160, 100));
        assertTrue(isPressed(activity, "#ffd2b48c"));
    }

    /**
     * With premium, the more-colors dialog opens and its first color paints.
     */
    @Test
    public void moreColorsForPremium() {
        SecondMainActivity activity = Screens.coloring(true).get();
        click(activity, R.id.more_color_btn);
        int color = paintWithFirstDialogColor(activity, R.id.more_paint_colors);
        assertEquals(color, pixel(activity, 160, 100));
    }

    /**
     * Without premium, the more-colors and edit-outlines buttons raise the same alert. The first
     * alert is confirmed, so the second check reads the alert raised by edit-outlines.
     */
    @Test
    public void premiumFeaturesWithoutPremiumShowTheAlert() {
        SecondMainActivity activity = Screens.coloring(false).get();
        click(activity, R.id.more_color_btn);
        assertEquals("Premium Purchase Required", Screens.latestAlertTitle());
        Screens.confirm();
        click(activity, R.id.edit_outlines_btn);
        assertEquals("Premium Purchase Required", Screens.latestAlertTitle());
        // The label keeps its start text, so outline editing never began.
        assertEquals("Create Outlines", editOutlinesLabel(activity));
    }

    /**
     * A black stroke painted over by an erase stroke on the same line leaves white.
     */
    @Test
    public void eraseButtonPaintsWhite() {
        SecondMainActivity activity = Screens.coloring(false).get();
        stroke(activity, 40, 100, 280, 100);
        click(activity, R.id.erase_btn);
        stroke(activity, 40, 100, 280, 100);
        assertEquals(Color.WHITE, pixel(activity, 160, 100));
    }

    /**
     * A stroke down x 160, over nearly the full 244 px height, walls off the left part. A red fill
     * started at (40, 100) then reaches down to (5, 240) but not the right side at (280, 100).
     */
    @Test
    public void fillPaintsTheTouchedRegion() {
        SecondMainActivity activity = Screens.coloring(false).get();
        stroke(activity, 160, 1, 160, 242);
        Screens.paintButton(activity, "#ffff0000").performClick();
        click(activity, R.id.autofill_btn);
        // Fill acts on the touch. DOWN and UP at the same point make a tap with no move.
        touch(activity, MotionEvent.ACTION_DOWN, 40, 100);
        touch(activity, MotionEvent.ACTION_UP, 40, 100);
        assertEquals(Color.RED, pixel(activity, 40, 100));
        assertEquals(Color.RED, pixel(activity, 5, 240));
        assertEquals(Color.WHITE, pixel(activity, 280, 100));
    }

    /**
     * Undo and redo each step once. After each step, a one-finger touch turned into a pinch is
     * checked to leave the shown state as it was.
     */
    @Test
    public void undoAndRedoAStroke() {
        SecondMainActivity activity = Screens.coloring(false).get();
        stroke(activity, 40, 100, 280, 100);
        click(activity, R.id.undo_btn);
        assertEquals(Color.WHITE, pixel(activity, 160, 100));
        // A gesture cancelled by a pinch keeps what undo and redo show.
        touch(activity, MotionEvent.ACTION_DOWN, 100, 200);
        touch(activity, POINTER_1_DOWN, 100, 200, 200, 200);
        assertEquals(Color.WHITE, pixel(activity, 160, 100));
        click(activity, R.id.redo_btn);
        assertEquals(Color.BLACK, pixel(activity, 160, 100));
        touch(activity, MotionEvent.ACTION_DOWN, 100, 200);
        touch(activity, POINTER_1_DOWN, 100, 200, 200, 200);
        assertEquals(Color.BLACK, pixel(activity, 160, 100));
    }

    /**
     * With no strokes yet, undo and redo leave the blank page. Then two strokes, two undos and a
     * third stroke show that undo keeps the visited states instead of dropping the undone branch.
     */
    @Test
    public void undoFollowsTheVisitedOrderAndStopsAtTheFirstState() {
        SecondMainActivity activity = Screens.coloring(false).get();
        click(activity, R.id.undo_btn);
        click(activity, R.id.redo_btn);
        assertEquals(Color.WHITE, pixel(activity, 160, 100));

        stroke(activity, 40, 50, 280, 50);
        stroke(activity, 40, 100, 280, 100);
        click(activity, R.id.undo_btn);
        click(activity, R.id.undo_btn);
        // C is drawn, at y 150, on the blank page reached by the two undos.
        stroke(activity, 40, 150, 280, 150);
        // History is now blank, A, A+B, A, blank, C: undoing walks back through it.
        click(activity, R.id.undo_btn);
        assertEquals(Color.WHITE, pixel(activity, 160, 150));
        assertEquals(Color.WHITE, pixel(activity, 160, 50));
        // One further entry back is A alone: the line at y 50 without the one at y 100.
        click(activity, R.id.undo_btn);
        assertEquals(Color.BLACK, pixel(activity, 160, 50));
        assertEquals(Color.WHITE, pixel(activity, 160, 100));
        // Then comes A+B, so the undone second stroke returns by undoing alone.
        click(activity, R.id.undo_btn);
        assertEquals(Color.BLACK, pixel(activity, 160, 100));
    }

    /**
     * Twelve strokes make thirteen states counting the blank page, two more than are kept.
     */
    @Test
    public void historyKeepsElevenStates() {
        SecondMainActivity activity = Screens.coloring(false).get();
        for (int i = 0; i < 12; i++) {
            // Rows y = 10, 30, ..., 230 lie 20 px apart with one line each, so each state differs
            // from the next in one row.
            stroke(activity, 40, 10 + 20 * i, 280, 10 + 20 * i);
        }
        for (int i = 0; i < 12; i++) {
            click(activity, R.id.undo_btn);
        }
        // Eleven states reach back to the second stroke: the blank page and the first-stroke-only
        // state are gone.
        assertEquals(Color.BLACK, pixel(activity, 160, 10));
        assertEquals(Color.BLACK, pixel(activity, 160, 30));
        assertEquals(Color.WHITE, pixel(activity, 160, 50));
    }

    /**
     * Saving goes through a "Save Drawing" alert. Confirming it must leave exactly one PNG in the
     * shared image store under Pictures/ColoringBook, no longer pending and holding the canvas
     * pixels.
     */
    @Test
    public void saveWritesAPngToTheGallery() throws Exception {
        SecondMainActivity activity = Screens.coloring(false).get();
        stroke(activity, 40, 100, 280, 100);
        click(activity, R.id.save_btn);
        assertEquals("Save Drawing", Screens.latestAlertTitle());
        Screens.confirm();

        ContentResolver resolver = activity.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.IS_PENDING};
        // Cursor column indexes follow the columns array: 0 id, 1 relative path, 2 MIME type, 3
        // pending flag.
        try (Cursor cursor = resolver.query(images, columns, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertTrue(cursor.getString(1).startsWith("Pictures/ColoringBook"));
            assertEquals("image/png", cursor.getString(2));
            // A pending flag of 0 means the entry is finished and visible to other apps.
            assertEquals(0, cursor.getInt(3));
            try (InputStream is = resolver.openInputStream(ContentUris.withAppendedId(images, cursor.getLong(0)))) {
                Bitmap saved = BitmapFactory.decodeStream(is);
                // The saved image is read at canvas coordinates: the stroke row is black and a row
                // well above it stays white.
                assertEquals(Color.BLACK, saved.getPixel(160, 100));
                assertEquals(Color.WHITE, saved.getPixel(160, 20));
            }
        }
    }

    /**
     * Premium outline editing toggles through four labels: Create Outlines, End Create Outlines,
     * Edit Outlines and End Edit Outlines. While creating, the palette is hidden but keeps its
     * space, and fill is removed from the layout. A stroke drawn in that mode ends up black on a
     * transparent outline bitmap.
     */
    @Test
    public void editingOutlinesRetracesTheCanvas() {
        SecondMainActivity activity = Screens.coloring(true).get();
        DrawView drawView = Screens.drawView(activity);
        assertEquals("Create Outlines", editOutlinesLabel(activity));
        click(activity, R.id.edit_outlines_btn);
        assertEquals("End Create Outlines", editOutlinesLabel(activity));
        assertEquals(View.INVISIBLE, Screens.paintButton(activity, "#ffff0000").getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.autofill_btn).getVisibility());
        stroke(activity, 40, 100, 280, 100);
        // Ending the mode keeps the stroke as the outline, and the label turns to Edit Outlines
        // because an outline now exists.
        click(activity, R.id.edit_outlines_btn);
        assertEquals("Edit Outlines", editOutlinesLabel(activity));
        assertEquals(Color.BLACK, drawView.getLastOutlineBitmap().getPixel(160, 100));
        assertEquals(Color.TRANSPARENT, drawView.getLastOutlineBitmap().getPixel(160, 50));
        assertEquals(View.VISIBLE, Screens.paintButton(activity, "#ffff0000").getVisibility());

        click(activity, R.id.edit_outlines_btn);
        assertEquals("End Edit Outlines", editOutlinesLabel(activity));
        click(activity, R.id.edit_outlines_btn);
        assertEquals("Edit Outlines", editOutlinesLabel(activity));
    }

    /**
     * Action codes for the second finger (pointer index 1) going down and up. The index sits in
     * the bits above ACTION_POINTER_INDEX_SHIFT of the action.
     */
    private static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    //two fingers about (150, 100) moving from one distance to another
    private static void spread(SecondMainActivity activity, int fromSpan, int toSpan) {
        // Spans step by 10 and the loop stops once span passes toSpan. So 100 to 300 sends moves
        // at 110, 120, ..., 300, and 300 to 180 sends 290 down to 180. The difference must be a
        // multiple of 10 for span to meet toSpan + step.
        int step = toSpan > fromSpan ? 10 : -10;
        for (int span = fromSpan + step; span != toSpan + step; span += step) {
            touch(activity, MotionEvent.ACTION_MOVE, 150 - span / 2f, 100, 150 + span / 2f, 100);
        }
    }

    /**
     * A started stroke is cancelled by a second finger, and the pinch from span 100 to 300 zooms
     * past 1.5. A shared move of both fingers then pans, and pinching in stops at scale 1.
     */
    @Test
    public void pinchZoomsAndPansAndCancelsTheStroke() {
        SecondMainActivity activity = Screens.coloring(false).get();
        DrawView drawView = Screens.drawView(activity);
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        // This one-finger move would draw from (100, 100) to (120, 100) if the next event did not
        // cancel it.
        touch(activity, MotionEvent.ACTION_MOVE, 120, 100);
        touch(activity, POINTER_1_DOWN, 100, 100, 200, 100);
        spread(activity, 100, 300);
        assertTrue(drawView.getScaleX() > 1.5f);
        float translationX = drawView.getTranslationX();
        float translationY = drawView.getTranslationY();
        // The last spread left the fingers at x 0 and 300, y 100. This move keeps the 300 span, so
        // nothing scales, and shifts the focus from (150, 100) to (160, 110), a pan of 10 each
        // way.
        touch(activity, MotionEvent.ACTION_MOVE, 10, 110, 310, 110);
        assertEquals(translationX + 10, drawView.getTranslationX(), 0.5f);
        assertEquals(translationY + 10, drawView.getTranslationY(), 0.5f);
        touch(activity, POINTER_1_UP, 10, 110, 310, 110);
        touch(activity, MotionEvent.ACTION_UP, 10, 110);
        Screens.frame(activity);
        // Canvas point (110, 100) lay on the cancelled stroke, so white there shows the stroke was
        // removed.
        assertEquals(Color.WHITE, pixel(activity, 110, 100));

        // Strokes after zooming land at the canvas point under the finger.
        stroke(activity, 100, 120, 200, 120);
        // This inverts focus = translation + scale * point with the top left pivot. The stroke's
        // middle touch at (150, 120) lands on canvas point ((150 - tx) / s, (120 - ty) / s).
        int canvasX = (int) ((150 - drawView.getTranslationX()) / drawView.getScaleX());
        int canvasY = (int) ((120 - drawView.getTranslationY()) / drawView.getScaleY());
        assertEquals(Color.BLACK, pixel(activity, canvasX, canvasY));

        // Pinching in stops at the original size.
        for (int i = 0; i < 2; i++) {
            touch(activity, MotionEvent.ACTION_DOWN, 0, 100);
            touch(activity, POINTER_1_DOWN, 0, 100, 300, 100);
            spread(activity, 300, 180);
            touch(activity, POINTER_1_UP, 60, 100, 240, 100);
            touch(activity, MotionEvent.ACTION_UP, 60, 100);
        }
        // With zero tolerance, the scale must be exactly the clamped minimum, not merely close to
        // it.
        assertEquals(1f, drawView.getScaleX(), 0f);
    }

    /**
     * In fill mode the touch-down already paints: the blank page turns black at (100, 100), and a
     * second finger must put white back.
     */
    @Test
    public void cancelledTouchRestoresTheCanvas() {
        SecondMainActivity activity = Screens.coloring(false).get();
        click(activity, R.id.autofill_btn);
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(Color.BLACK, pixel(activity, 100, 100));
        touch(activity, POINTER_1_DOWN, 100, 100, 200, 100);
        assertEquals(Color.WHITE, pixel(activity, 100, 100));
    }

    /**
     * The mInterstitialAd field is read by reflection and compared by identity. Setup creates one,
     * the first pause and resume replace it, and the next resume keeps it. A confirmed save
     * replaces it again, and a premium screen holds none after resuming.
     */
    @Test
    public void adsShowOnLaterResumesAndAfterSavingButNotForPremium() {
        ActivityController<SecondMainActivity> controller = Screens.coloring(false);
        Object firstAd = ReflectionHelpers.getField(controller.get(), "mInterstitialAd");
        assertNotNull(firstAd);
        controller.pause().resume();
        Object secondAd = ReflectionHelpers.getField(controller.get(), "mInterstitialAd");
        assertNotSame(firstAd, secondAd);
        controller.pause().resume();
        assertSame(secondAd, ReflectionHelpers.getField(controller.get(), "mInterstitialAd"));

        click(controller.get(), R.id.save_btn);
        Screens.confirm();
        assertNotSame(secondAd, ReflectionHelpers.getField(controller.get(), "mInterstitialAd"));

        ActivityController<SecondMainActivity> premium = Screens.coloring(true);
        premium.pause().resume();
        assertNull(ReflectionHelpers.getField(premium.get(), "mInterstitialAd"));
    }
}
