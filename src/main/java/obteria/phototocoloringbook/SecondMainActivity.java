/*
 * Runs the coloring screen. It loads a saved source photo from app-private storage, wires the
 * palette, brush-size, eraser, fill, undo/redo, save and extra-color buttons to one shared
 * DrawView, and keeps the button highlights in step with the view's color and brush state. Brush
 * choices are remembered separately for painting and erasing, so switching between the eraser and
 * a color restores the size last used in that mode. Saving asks for confirmation, then writes to
 * MediaStore on Android 10 and later or to an external-storage folder on older versions, while
 * onPause writes the current drawing and outline to private files. For non-premium users an
 * interstitial ad is loaded and shown on some resumes and after saving, and premium gates the
 * extra colors and outline editing.
 */
package obteria.phototocoloringbook;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SecondMainActivity extends AppCompatActivity implements View.OnClickListener {

    //for DrawView
    private DrawView drawView;
    //for zooming
    private ZoomLayout zoomLayout;

    //for brush sizes
    private float smallBrush;
    /**
     * Like smallBrush, each size is read from an integer resource in onCreate. setBrushSizeView
     * matches sizes by exact float equality, so if two resources hold the same value, the order of
     * the checks there decides which button gets highlighted.
     */
    private float mediumBrush;
    private float xsmallBrush;
    private float largeBrush;
    private float xlargeBrush;
    private float xxsmallBrush;
    private float xxxsmallBrush;


    //coloring colors
    private LinearLayout paintLayout;
    /**
     * Palette button currently shown with the pressed drawable. It starts as row 0, index 1, and
     * only palette picks reassign it. The eraser and the extra-color dialog clear its pressed
     * image but leave this field pointing at it.
     */
    private ImageButton currPaint;

    //brush size buttons
    private ImageButton smallBrushBtn;
    private ImageButton mediumBrushBtn;
    private ImageButton xsmallBrushBtn;
    private ImageButton largeBrushBtn;
    private ImageButton xlargeBrushBtn;
    private ImageButton xxsmallBrushBtn;
    private ImageButton xxxsmallBrushBtn;

    /**
     * Brush button currently highlighted with selectionColor. Every highlight change first resets
     * this button to viewBackgroundColor, so only one brush button stays highlighted. Fill mode
     * clears its color but keeps the reference, so later changes still reset the right button.
     */
    private ImageButton currBrushSize;

    //erase button
    private ImageButton eraseBtn;

    /**
     * Highlighted while fill mode is on; any brush-size click clears the highlight and turns fill
     * mode off in the draw view.
     */
    private ImageButton autoFillBtn;

    /**
     * Decoded from original_image.png in onCreate. It stays null when the file is missing or
     * cannot be decoded, which suppresses the outline-setting sheet and, when no last drawing is
     * being resumed, sets the outline button to "Create Outlines".
     */
    private Bitmap originalBitmap;

    /**
     * Both colors are assigned in initializeInterface, and all highlight toggling uses only these
     * two. Click handlers therefore rely on initializeInterface having run first.
     */
    private int selectionColor;
    private int viewBackgroundColor;

    /**
     * The button's text doubles as the outline-editing state. Any label set on it must exactly
     * match one of the four strings compared in onEditOutlinesButtonClick, or clicks fall through
     * both branches and do nothing.
     */
    private Button editOutlinesBtn;

    /**
     * True right after onCreate, so the first onResume shows no ad and clears the flag. It is set
     * true again when an ad is shown, so the resume that follows the ad's dismissal also shows
     * none.
     */
    private boolean isStart;

    /**
     * Decides which remembered size a brush click updates: lastEraseBrushSize while erasing,
     * lastPaintBrushSize otherwise. Both start in initializeInterface (xlarge for erasing, small
     * for painting).
     */
    private boolean eraseMode;
    private float lastEraseBrushSize;
    private float lastPaintBrushSize;

    /**
     * Non-null only between a successful load and the moment the ad shows. Showing it or a failed
     * load clears it, so the null checks before each show keep one loaded ad from being shown
     * twice.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Read once from the "is_premium" intent extra, defaulting to false. It must be set before
     * loadAd runs.
     */
    boolean mIsPremium = false;


    /**
     * Setup order matters: premium is read before loadAd; brush sizes are loaded before
     * initializeInterface hands one to the draw view; the outline label depends on whether
     * originalBitmap was decoded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_activity_main);

        mIsPremium = getIntent().getBooleanExtra("is_premium", false);

        loadAd();

        isStart = true;
        originalBitmap = null;

        // Any failure to open or read the file is only logged, and decodeStream returns null for
        // undecodable data, so originalBitmap stays null in either case.
        try {
            FileInputStream is = openFileInput("original_image.png");
            originalBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Coloring views initialization

        drawView = findViewById(R.id.drawing);
        zoomLayout = findViewById(R.id.zoom_layout);
        //coloring colors
        paintLayout = findViewById(R.id.paint_colors);
        //brush sizes
        xxxsmallBrushBtn = findViewById(R.id.xxxsmall_brush_btn);
        xxsmallBrushBtn = findViewById(R.id.xxsmall_brush_btn);
        xsmallBrushBtn = findViewById(R.id.xsmall_brush_btn);
        smallBrushBtn = findViewById(R.id.small_brush_btn);
        mediumBrushBtn = findViewById(R.id.medium_brush_btn);
        largeBrushBtn = findViewById(R.id.large_brush_btn);
        xlargeBrushBtn = findViewById(R.id.xlarge_brush_btn);

        eraseBtn = findViewById(R.id.erase_btn);

        ImageButton undoBtn = findViewById(R.id.undo_btn);

        ImageButton redoBtn = findViewById(R.id.redo_btn);

        ImageButton saveBtn = findViewById(R.id.save_btn);

        autoFillBtn = findViewById(R.id.autofill_btn);

        ImageButton moreColorBtn = findViewById(R.id.more_color_btn);

        editOutlinesBtn = findViewById(R.id.edit_outlines_btn);

        xxxsmallBrushBtn.setOnClickListener(this);
        xxsmallBrushBtn.setOnClickListener(this);
        xsmallBrushBtn.setOnClickListener(this);
        smallBrushBtn.setOnClickListener(this);
        mediumBrushBtn.setOnClickListener(this);
        largeBrushBtn.setOnClickListener(this);
        xlargeBrushBtn.setOnClickListener(this);
        eraseBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        autoFillBtn.setOnClickListener(this);
        moreColorBtn.setOnClickListener(this);

        // getInteger returns an int that is widened to float. Sizes are therefore whole numbers,
        // which keeps the exact equality tests in setBrushSizeView reliable.
        xxxsmallBrush = getResources().getInteger(R.integer.xxxsmall_size);
        xxsmallBrush = getResources().getInteger(R.integer.xxsmall_size);
        xsmallBrush = getResources().getInteger(R.integer.xsmall_size);
        smallBrush = getResources().getInteger(R.integer.small_size);
        mediumBrush = getResources().getInteger(R.integer.medium_size);
        largeBrush = getResources().getInteger(R.integer.large_size);
        xlargeBrush = getResources().getInteger(R.integer.xlarge_size);

        // When a last drawing is being resumed, the label becomes "Create Outlines" only if no
        // lastOutline.png exists in private files. Otherwise it changes only when no photo was
        // decoded. For example, a resumed drawing whose outline file was deleted in onPause shows
        // "Create Outlines" even if a photo exists.
        if (MainActivity.isLastDrawing) {
            //check if last outline exists
            if (!getFileStreamPath("lastOutline.png").exists()) {
                editOutlinesBtn.setText("Create Outlines");
            }
        } else {
            if (originalBitmap == null) {
                editOutlinesBtn.setText("Create Outlines");
            }
        }

        // Must come after every view and brush size above is assigned, because it reads them all.
        initializeInterface();
    }

    //  AdMob Implementation - Start
    private void loadAd() {
        // Premium users never load an ad, so mInterstitialAd stays null for them and every show
        // call is skipped.
        if (!mIsPremium) {
            createAndLoadInterstitial();
        }
    }

    /**
     * Loads one interstitial asynchronously. On success it stores the ad and attaches callbacks:
     * showing clears the field, and dismissal starts the next load. This keeps at most one ready
     * ad and refills it after each viewing.
     */
    private void createAndLoadInterstitial() {
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Chained reload: each dismissed ad triggers a fresh load, so an
                                // ad is normally ready again for the next resume or save.
                                createAndLoadInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {}

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad appears, so a second show attempt
                                // before the reload finishes sees null and does nothing.
                                mInterstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On a failed load the field stays null and no retry is scheduled here;
                        // the next reload happens only after a shown ad is dismissed.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows an ad on alternate resumes while one is loaded. Example: create then resume 1 (no ad,
     * flag cleared); leave and come back for resume 2 (ad shown, flag set); the ad closes for
     * resume 3 (no ad); resume 4 shows the next ad if one has loaded. If no ad is loaded at resume
     * 2, the flag stays false and resume 3 tries again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsPremium) {
            return;
        }

        if (isStart) {
            isStart = false;
        } else {
            if (mInterstitialAd != null) {
                isStart = true;
                mInterstitialAd.show(this);
            }
        }
    }
    //  AdMob Implementation - End

    public void initializeInterface() {
        // Resets the screen to its starting state: paint mode, every palette button unpressed
        // except the black default, all brush buttons unhighlighted except small, and the draw
        // view set to black at the small size. It opens the outline settings only when a photo was
        // loaded.
        eraseMode = false;

        //set initial trackers of paint and brush size
        for (int i = 0; i < paintLayout.getChildCount(); i++) {
            LinearLayout paintRow = (LinearLayout) paintLayout.getChildAt(i);
            for (int j = 0; j < paintRow.getChildCount(); j++) {
                // Every button except row 0, index 0 and row 2, index 10 gets the unpressed paint
                // drawable; those two keep whatever drawable they already have. Each child row
                // must be a LinearLayout of ImageButtons, or the casts throw.
                if ((i != 0 || j != 0) && (i != 2 || j != 10)) {
                    ImageButton paintBtn = (ImageButton) paintRow.getChildAt(j);
                    paintBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint, null));
                }
            }
        }

        // This button, row 0, index 1, is the default color. It gets the tag "#ff000000", the same
        // string passed to the draw view, so setPaintColor later reads its color from the tag.
        // onEditOutlinesButtonClick re-selects this same button.
        currPaint = (ImageButton) ((LinearLayout) paintLayout.getChildAt(0)).getChildAt(1);
        // Opaque ARGB constants: the first is the unselected button background and the second the
        // highlight.
        viewBackgroundColor = 0xFFF5F5F5;
        selectionColor = 0xFFA0A0A0;

        xxxsmallBrushBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.xxxsmall, null));
        xxsmallBrushBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.xxsmall, null));
        xsmallBrushBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.xsmall, null));
        smallBrushBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.small, null));
        mediumBrushBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.medium, null));
        largeBrushBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.large, null));
        xlargeBrushBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.xlarge, null));

        currPaint.setBackgroundColor(Color.BLACK);
        currPaint.setTag("#ff000000");
        currPaint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint_pressed, null));
        drawView.setColor("#ff000000");

        xxxsmallBrushBtn.setBackgroundColor(viewBackgroundColor);
        xxsmallBrushBtn.setBackgroundColor(viewBackgroundColor);
        xsmallBrushBtn.setBackgroundColor(viewBackgroundColor);
        smallBrushBtn.setBackgroundColor(viewBackgroundColor);
        mediumBrushBtn.setBackgroundColor(viewBackgroundColor);
        largeBrushBtn.setBackgroundColor(viewBackgroundColor);
        xlargeBrushBtn.setBackgroundColor(viewBackgroundColor);

        eraseBtn.setBackgroundColor(viewBackgroundColor);

        drawView.setBrushSize(smallBrush);

        // The eraser starts at xlarge while painting starts at small, so the first eraser click
        // switches the brush to xlarge.
        lastPaintBrushSize = smallBrush;
        lastEraseBrushSize = xlargeBrush;

        currBrushSize = smallBrushBtn;
        currBrushSize.setBackgroundColor(selectionColor);

        // Photo-derived outlines are tuned through the bottom sheet only when the source image was
        // decoded.
        if (originalBitmap != null) {
            showOutlineSettingDialogSheet();
        }
    }

    /**
     * One listener for every button registered in onCreate, dispatched by view id. The seven brush
     * branches differ only in the size they use: each turns fill mode off, clears the fill
     * highlight, moves the highlight to the clicked button, and records the size in the erase or
     * paint slot. Example: while erasing, clicking medium sets lastEraseBrushSize to mediumBrush
     * and leaves lastPaintBrushSize alone, so a later color pick restores the earlier paint size.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.xxxsmall_brush_btn) {
            autoFillBtn.setBackgroundColor(viewBackgroundColor);
            drawView.setIsFloodFill(false);
            drawView.setBrushSize(xxxsmallBrush);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
            view.setBackgroundColor(selectionColor);
            currBrushSize = (ImageButton) view;
            if (eraseMode) {
                lastEraseBrushSize = xxxsmallBrush;
            } else {
                lastPaintBrushSize = xxxsmallBrush;
            }
        } else if (view.getId() == R.id.xxsmall_brush_btn) {
            autoFillBtn.setBackgroundColor(viewBackgroundColor);
            drawView.setIsFloodFill(false);
            drawView.setBrushSize(xxsmallBrush);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
            view.setBackgroundColor(selectionColor);
            currBrushSize = (ImageButton) view;
            if (eraseMode) {
                lastEraseBrushSize = xxsmallBrush;
            } else {
                lastPaintBrushSize = xxsmallBrush;
            }
        } else if (view.getId() == R.id.xsmall_brush_btn) {
            autoFillBtn.setBackgroundColor(viewBackgroundColor);
            drawView.setIsFloodFill(false);
            drawView.setBrushSize(xsmallBrush);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
            view.setBackgroundColor(selectionColor);
            currBrushSize = (ImageButton) view;
            if (eraseMode) {
                lastEraseBrushSize = xsmallBrush;
            } else {
                lastPaintBrushSize = xsmallBrush;
            }
        } else if (view.getId() == R.id.small_brush_btn) {
            autoFillBtn.setBackgroundColor(viewBackgroundColor);
            drawView.setIsFloodFill(false);
            drawView.setBrushSize(smallBrush);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
            view.setBackgroundColor(selectionColor);
            currBrushSize = (ImageButton) view;
            if (eraseMode) {
                lastEraseBrushSize = smallBrush;
            } else {
                lastPaintBrushSize = smallBrush;
            }
        } else if (view.getId() == R.id.medium_brush_btn) {
            autoFillBtn.setBackgroundColor(viewBackgroundColor);
            drawView.setIsFloodFill(false);
            drawView.setBrushSize(mediumBrush);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
            view.setBackgroundColor(selectionColor);
            currBrushSize = (ImageButton) view;
            if (eraseMode) {
                lastEraseBrushSize = mediumBrush;
            } else {
                lastPaintBrushSize = mediumBrush;
            }
        } else if (view.getId() == R.id.large_brush_btn) {
            autoFillBtn.setBackgroundColor(viewBackgroundColor);
            drawView.setIsFloodFill(false);
            drawView.setBrushSize(largeBrush);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
            view.setBackgroundColor(selectionColor);
            currBrushSize = (ImageButton) view;
            if (eraseMode) {
                lastEraseBrushSize = largeBrush;
            } else {
                lastPaintBrushSize = largeBrush;
            }
        } else if (view.getId() == R.id.xlarge_brush_btn) {
            autoFillBtn.setBackgroundColor(viewBackgroundColor);
            drawView.setIsFloodFill(false);
            drawView.setBrushSize(xlargeBrush);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
            view.setBackgroundColor(selectionColor);
            currBrushSize = (ImageButton) view;
            if (eraseMode) {
                lastEraseBrushSize = xlargeBrush;
            } else {
                lastPaintBrushSize = xlargeBrush;
            }
        } else if (view.getId() == R.id.erase_btn) {
            // The eraser paints with the "#ffffffff" color string. It unpresses the current
            // palette button without reassigning currPaint, and its own highlight is cleared only
            // by a later palette or extra-color pick. In fill mode the brush size and highlight
            // are left untouched.
            eraseMode = true;
            eraseBtn.setBackgroundColor(selectionColor);
            currPaint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint, null));
            drawView.setColor("#ffffffff");
            if (drawView.getIsNotFloodFill()) {
                drawView.setBrushSize(lastEraseBrushSize);
                setBrushSizeView(lastEraseBrushSize);
            }
        } else if (view.getId() == R.id.save_btn) {
            // On Android 9 and below, saving needs the write-storage grant. If it is missing, the
            // code only explains this in a dialog and does not request it. On later versions the
            // MediaStore path runs without any permission check here.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (hasStorageWritePermission()) {
                    savePhoto();
                } else {
                    showAnAlertDialog("No permission to access storage", "The storage permission is required to save your drawings. Please allow the app to access the storage in your system settings.");
                }
            } else {
                savePhoto();
            }
        } else if (view.getId() == R.id.undo_btn) {
            // Undo and redo are delegated entirely to the draw view; no button state changes here.
            drawView.undoDraw();
        } else if (view.getId() == R.id.redo_btn) {
            drawView.redoDraw();
        } else if (view.getId() == R.id.autofill_btn) {
            // Fill mode clears the brush highlight but keeps currBrushSize, so the next brush
            // click or setBrushSizeView resets the correct button.
            drawView.setIsFloodFill(true);
            autoFillBtn.setBackgroundColor(selectionColor);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
        } else if (view.getId() == R.id.more_color_btn) {

            // Extra colors are premium-only; everyone else gets the purchase alert.
            if (mIsPremium) {
                final Dialog moreColorDialog = new Dialog(this);
                moreColorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                moreColorDialog.setCancelable(true);
                moreColorDialog.setContentView(R.layout.more_color);

                LinearLayout morePaintLayout = moreColorDialog.findViewById(R.id.more_paint_colors);
                Button cancelColorBtn = moreColorDialog.findViewById(R.id.cancel_button);

                // The last child of the dialog's color layout is skipped, so it must not be a row
                // of color buttons. Every earlier child must be a LinearLayout of Buttons whose
                // tags hold color strings.
                for (int i = 0; i < morePaintLayout.getChildCount() - 1; i++) {
                    LinearLayout paintRow = (LinearLayout) morePaintLayout.getChildAt(i);
                    for (int j = 0; j < paintRow.getChildCount(); j++) {
                        Button paintBtn = (Button) paintRow.getChildAt(j);
                        paintBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An extra color leaves eraser mode and unpresses the current
                                // palette button, but does not make any palette button currPaint.
                                // The brush size returns to the paint size unless fill mode is on.
                                eraseBtn.setBackgroundColor(viewBackgroundColor);
                                String paintColor = v.getTag().toString();
                                drawView.setColor(paintColor);
                                currPaint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint, null));
                                eraseMode = false;
                                if (drawView.getIsNotFloodFill()) {
                                    drawView.setBrushSize(lastPaintBrushSize);
                                    setBrushSizeView(lastPaintBrushSize);
                                }
                                moreColorDialog.dismiss();
                            }
                        });
                    }
                }

                cancelColorBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreColorDialog.cancel();
                    }
                });

                moreColorDialog.show();
            } else {
                showPremiumPurchaseAlert();
            }
        }
    }

    /**
     * Nothing is written until "Yes" is tapped; "Cancel" only closes the dialog.
     */
    private void savePhoto() {
        AlertDialog.Builder saveAlert = new AlertDialog.Builder(this);
        saveAlert.setTitle("Save Drawing");
        saveAlert.setMessage("Do you want to save drawing to your device Gallery?");
        saveAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // prepareSaveLastDrawing is called before the canvas bitmap is read, the same
                // order onPause uses.
                drawView.prepareSaveLastDrawing();
                saveImage(drawView.getCanvasBitmap(), "ColoringBook");
                // Non-premium users see an ad after saving if one is loaded. This does not set
                // isStart, so the resume that follows the ad may show the next ad if it has
                // already loaded.
                if (!mIsPremium) {
                    // AdMob - Start
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(SecondMainActivity.this);
                    }
                    // AdMob - End
                }
            }
        });
        saveAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        saveAlert.show();
    }

    /**
     * True only when the write-storage permission is currently granted; it never prompts the user.
     */
    public boolean hasStorageWritePermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Generic single-button message dialog in the light Holo theme. Tapping OK or outside the
     * dialog simply dismisses it.
     */
    public void showAnAlertDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    /**
     * Public with a single View parameter, the shape Android needs for a layout onClick handler;
     * it just forwards to setPaintColor.
     */
    public void paintClicked(View view) {
        setPaintColor(view);
    }


    /**
     * Selects the color of the clicked palette button.
     * The skin color button opens a dialog of skin tones to choose from instead.
     *
     * @param view - the clicked palette button, whose tag holds the color
     */
    public void setPaintColor(View view) {
        // The clicked view must be an ImageButton whose tag is a color string, or the cast or
        // toString call throws.
        ImageButton imgView = (ImageButton) view;
        String color = view.getTag().toString();
        // Exact, case-sensitive string match on the tag. Only the button tagged exactly
        // "#ffd2b48c" opens the tone dialog instead of selecting its own color.
        if (color.equals("#ffd2b48c")) {
            final Dialog skinColorDialog = new Dialog(this);
            skinColorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            skinColorDialog.setCancelable(true);
            skinColorDialog.setContentView(R.layout.skin_color);

            LinearLayout morePaintLayout = skinColorDialog.findViewById(R.id.skin_paint_colors);
            Button cancelColorBtn = skinColorDialog.findViewById(R.id.cancel_button);

            // Same layout rule as the extra-color dialog: the last child is skipped and every
            // earlier child must be a row of tagged Buttons.
            for (int i = 0; i < morePaintLayout.getChildCount() - 1; i++) {
                LinearLayout paintRow = (LinearLayout) morePaintLayout.getChildAt(i);
                for (int j = 0; j < paintRow.getChildCount(); j++) {
                    Button paintBtn = (Button) paintRow.getChildAt(j);
                    paintBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            eraseBtn.setBackgroundColor(viewBackgroundColor);
                            String paintColor = v.getTag().toString();
                            drawView.setColor(paintColor);
                            currPaint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint, null));
                            // The skin palette button becomes pressed and currPaint only once a
                            // tone is picked, so cancelling leaves the previous selection and
                            // color in place.
                            imgView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint_pressed, null));
                            currPaint = imgView;
                            eraseMode = false;
                            if (drawView.getIsNotFloodFill()) {
                                drawView.setBrushSize(lastPaintBrushSize);
                                setBrushSizeView(lastPaintBrushSize);
                            }
                            skinColorDialog.dismiss();
                        }
                    });
                }
            }

            cancelColorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skinColorDialog.cancel();
                }
            });

            skinColorDialog.show();
        } else {
            // Direct selection: for example, clicking a button tagged "#ff0000ff" sends that
            // string to the draw view, moves the pressed drawable from the old currPaint to this
            // button, leaves eraser mode, and restores lastPaintBrushSize unless fill mode is on.
            eraseBtn.setBackgroundColor(viewBackgroundColor);
            drawView.setColor(color);
            currPaint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint, null));
            imgView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint_pressed, null));
            currPaint = imgView;
            eraseMode = false;
            if (drawView.getIsNotFloodFill()) {
                drawView.setBrushSize(lastPaintBrushSize);
                setBrushSizeView(lastPaintBrushSize);
            }
        }
    }

    /**
     * This function will highlight the brush button matching the given brush size
     * and clear the highlight of the previously selected one
     */
    public void setBrushSizeView(float brushSize) {
        // Falls back to the small button when no size matches. Example: lastEraseBrushSize equal
        // to xlargeBrush fails every check except the last, so xlargeBrushBtn is highlighted and
        // becomes currBrushSize.
        ImageButton currBrushBtn = smallBrushBtn;
        if (brushSize == xxxsmallBrush) {
            currBrushBtn = xxxsmallBrushBtn;
        } else if (brushSize == xxsmallBrush) {
            currBrushBtn = xxsmallBrushBtn;
        } else if (brushSize == xsmallBrush) {
            currBrushBtn = xsmallBrushBtn;
        }
        if (brushSize == smallBrush) {
            currBrushBtn = smallBrushBtn;
        }
        if (brushSize == mediumBrush) {
            currBrushBtn = mediumBrushBtn;
        }
        if (brushSize == largeBrush) {
            currBrushBtn = largeBrushBtn;
        }
        if (brushSize == xlargeBrush) {
            currBrushBtn = xlargeBrushBtn;
        }
        currBrushSize.setBackgroundColor(viewBackgroundColor);
        currBrushBtn.setBackgroundColor(selectionColor);
        currBrushSize = currBrushBtn;
    }


    /**
     * Uses the button label as a two-state toggle: "Create Outlines" or "Edit Outlines" starts
     * editing and becomes "End Create Outlines" or "End Edit Outlines"; either "End" label stops
     * editing and becomes "Edit Outlines". Starting forces the default color at the smallest
     * brush, hides fill and most of the palette; ending restores fill and the full palette at the
     * small brush. Non-premium users only get the alert.
     */
    public void onEditOutlinesButtonClick(View view) {

        if (mIsPremium) {
            if (editOutlinesBtn.getText().equals("Edit Outlines") || editOutlinesBtn.getText().equals("Create Outlines")) {
                if (editOutlinesBtn.getText().equals("Create Outlines")) {
                    editOutlinesBtn.setText("End Create Outlines");
                } else if (editOutlinesBtn.getText().equals("Edit Outlines")) {
                    editOutlinesBtn.setText("End Edit Outlines");
                }
                drawView.setIsEditingOutlinesStart(true);
                // setPaintColor also resets the brush to lastPaintBrushSize and may move the
                // highlight, so the forced smallest size and highlight below must come after this
                // call to win.
                setPaintColor(((LinearLayout) paintLayout.getChildAt(0)).getChildAt(1));
                autoFillBtn.setBackgroundColor(viewBackgroundColor);
                autoFillBtn.setVisibility(View.GONE);
                drawView.setIsFloodFill(false);
                drawView.setBrushSize(xxxsmallBrush);
                currBrushSize.setBackgroundColor(viewBackgroundColor);
                xxxsmallBrushBtn.setBackgroundColor(selectionColor);
                currBrushSize = xxxsmallBrushBtn;
                lastPaintBrushSize = xxxsmallBrush;
                for (int i = 0; i < paintLayout.getChildCount(); i++) {
                    LinearLayout paintRow = (LinearLayout) paintLayout.getChildAt(i);
                    for (int j = 0; j < paintRow.getChildCount(); j++) {
                        // Only row 0, indices 0 and 1 stay visible. INVISIBLE keeps the hidden
                        // buttons' space, so the rows do not shift while editing.
                        if ((i != 0 || j != 0) && (i != 0 || j != 1)) {
                            ImageButton paintBtn = (ImageButton) paintRow.getChildAt(j);
                            paintBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                drawView.invalidate();
            } else if (editOutlinesBtn.getText().equals("End Edit Outlines") || editOutlinesBtn.getText().equals("End Create Outlines")) {
                editOutlinesBtn.setText("Edit Outlines");
                drawView.setIsEditingOutlinesEnd(true);
                // Ending re-selects the default color for the same reason as starting; the small
                // size set after it overrides the size setPaintColor restored.
                setPaintColor(((LinearLayout) paintLayout.getChildAt(0)).getChildAt(1));
                autoFillBtn.setBackgroundColor(viewBackgroundColor);
                autoFillBtn.setVisibility(View.VISIBLE);
                drawView.setIsFloodFill(false);
                drawView.setBrushSize(smallBrush);
                currBrushSize.setBackgroundColor(viewBackgroundColor);
                smallBrushBtn.setBackgroundColor(selectionColor);
                currBrushSize = smallBrushBtn;
                lastPaintBrushSize = smallBrush;
                for (int i = 0; i < paintLayout.getChildCount(); i++) {
                    LinearLayout paintRow = (LinearLayout) paintLayout.getChildAt(i);
                    for (int j = 0; j < paintRow.getChildCount(); j++) {
                        if ((i != 0 || j != 0) && (i != 0 || j != 1)) {
                            ImageButton paintBtn = (ImageButton) paintRow.getChildAt(j);
                            paintBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
                drawView.invalidate();
            }
        } else {
            showPremiumPurchaseAlert();
        }
    }
    /**
     * this function will be invoked when the user want to use premium features without the premium purchase
     */
    public void showPremiumPurchaseAlert(){
        // Only shows an informational dialog with an OK button; no purchase flow is started from
        // here.
        AlertDialog.Builder premiumPurchaseAlert = new AlertDialog.Builder(this);
        premiumPurchaseAlert.setTitle("Premium Purchase Required");
        premiumPurchaseAlert.setMessage("Premium purchase is required to access this feature.");
        premiumPurchaseAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    premiumPurchaseAlert.show();
    }

    /**
     * this function will call a bottom sheet linear layout dialog to let the user choose
     * detailing and thickness options for their coloring image
     */
    public void showOutlineSettingDialogSheet() {
        // Tunes photo processing: each slider pushes its value to the draw view, marks the photo
        // for reprocessing and redraws, once per drag when the finger lifts. The empty progress
        // callbacks mean nothing is reprocessed while dragging.
        final BottomSheetDialog outlineSettingDialog = new BottomSheetDialog(this);
        outlineSettingDialog.setCancelable(true);
        outlineSettingDialog.setContentView(R.layout.outline_setting);
        SeekBar detailSeekBar = outlineSettingDialog.findViewById(R.id.detail_seekBar);
        SeekBar thicknessSeekBar = outlineSettingDialog.findViewById(R.id.thickness_seekBar);
        Button okButton = outlineSettingDialog.findViewById(R.id.ok_button);

        detailSeekBar.setProgress(detailSeekBar.getMax() - (int) drawView.getDetailThreshold() + 10);
        // The thickness slider starts at 6 whatever the view's current value is, and 6 maps to a
        // threshold of 0.
        thicknessSeekBar.setProgress(6);

        detailSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                drawView.setDetailThreshold((detailSeekBar.getMax() - detailSeekBar.getProgress()) + 10);
                drawView.setShouldProcessPhoto(true);
                drawView.invalidate();
            }
        });

        thicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Offset by 6, so the threshold can be negative: progress 2 gives -4, 6 gives 0,
                // 10 gives 4.
                drawView.setThicknessThreshold(thicknessSeekBar.getProgress() - 6);
                drawView.setShouldProcessPhoto(true);
                drawView.invalidate();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the sheet; the values were already applied when each slider was
                // released, and the sheet is also cancelable.
                outlineSettingDialog.dismiss();
            }
        });

        outlineSettingDialog.show();
    }


    /**
     * Persists work on every pause in two independent try blocks, so a failure writing the drawing
     * does not stop the outline from being saved. Files go to app-private storage through the
     * application context.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            //save last editing drawing
            drawView.prepareSaveLastDrawing();
            // The old file is deleted before writing; if writing then fails, no stale drawing
            // remains.
            getFileStreamPath("lastDrawing.png").delete();
            FileOutputStream fos = ApplicationContextProvider.getContext().openFileOutput("lastDrawing.png", Context.MODE_PRIVATE);
            saveImageToStream(drawView.getLastDrawingBitmap(), fos);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //save last edit outline
            getFileStreamPath("lastOutline.png").delete();
            // A null outline leaves lastOutline.png deleted, which onCreate then treats as "no
            // outline" and labels the button "Create Outlines". The returned bitmap is recycled
            // right after writing, so it must be one nothing else keeps drawing from.
            Bitmap lastOutlineBitmap = drawView.getLastOutlineBitmap();
            if (lastOutlineBitmap != null) {
                FileOutputStream fos = ApplicationContextProvider.getContext().openFileOutput("lastOutline.png", Context.MODE_PRIVATE);
                saveImageToStream(lastOutlineBitmap, fos);
                lastOutlineBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Android 10 and later insert a MediaStore row under Pictures/<folderName> and stream into it.
     * Older versions write a file into a folder at the root of external storage and then register
     * its path with MediaStore so galleries list it.
     */
    private void saveImage(Bitmap bitmap, @NonNull String folderName) {

        ContentResolver resolver = getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = setImageContentValues();
            // IS_PENDING hides the new entry from other apps until the bytes are written; the
            // update after writing clears it and publishes the image.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folderName);
            contentValues.put(MediaStore.Images.Media.IS_PENDING, true);

            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri != null) {
                try {
                    OutputStream fos = resolver.openOutputStream(imageUri);
                    saveImageToStream(bitmap, fos);

                    contentValues.put(MediaStore.Images.Media.IS_PENDING, false);
                    resolver.update(imageUri, contentValues, null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String imageDir = Environment.getExternalStorageDirectory().toString() + File.separator + folderName;
            File file = new File(imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            // Named by the current time in milliseconds, for example 1700000000000.png, so saves
            // made in different milliseconds never overwrite each other.
            String fileName = System.currentTimeMillis() + ".png";
            File outputFile = new File(file, fileName);

            try {
                OutputStream fos = new FileOutputStream(outputFile);
                saveImageToStream(bitmap, fos);
                if (outputFile.getAbsolutePath() != null) {
                    ContentValues contentValues = setImageContentValues();
                    contentValues.put(MediaStore.Images.Media.DATA, outputFile.getAbsolutePath());

                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds. For example, a time of
     * 1700000000123 ms gives 1700000000 and 1700000000123. DATE_TAKEN is added only on Android 10
     * and later.
     */
    private ContentValues setImageContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        return contentValues;
    }

    /**
     * Does nothing for a null stream. It closes the stream after compressing, so callers must not
     * reuse it. The quality value is ignored because PNG is lossless.
     */
    private void saveImageToStream(Bitmap bitmap, OutputStream outputStream) {
        if (outputStream != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
