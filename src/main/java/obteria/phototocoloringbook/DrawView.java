package obteria.phototocoloringbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class DrawView extends View {

    //drawing path
    private Path drawPath;
    //drawing and canvas paint
    private Paint drawPaint, canvasPaint;
    //initial color
    private int paintColor;
    //canvas
    private Canvas drawCanvas;
    //canvas bitmap
    private Bitmap canvasBitmap;
    //canvas bitmap index
    private int canvasBitmapIndex;
    //canvas width and height
    private int canvasW, canvasH;
    //brush size
    private float brushSize;
    //indicates whether canvas has not been created yet
    private boolean isStart;
    //indicates whether is flood fill mode on
    private boolean isFloodFill;
    //indicates whether is editing outlines mode on
    private boolean isEditingOutlines;
    //indicates whether is editing outlines  start
    private boolean isEditingOutlinesStart;
    //indicates whether is editing outlines  end
    private boolean isEditingOutlinesEnd;
    //indicates whether is blank or last drawing start
    private boolean isBlankOrLastDrawingStart;
    //indicates whether photo processing needed
    private boolean shouldProcessPhoto;
    //user chosen photo
    private Bitmap originalBitmap;
    //user photo converted to outline
    private Bitmap outlineBitmap;
    //user drawing separated from outlines
    private Bitmap drawingBitmap;
    //canvas snapshot restored when touch is cancelled
    private Bitmap bitmapBeforeZoomOrScroll;
    //number of same size drawings stored for undoing and redoing
    private static final int UNDO_NUM = 11;
    //user selected drawings to be undone or redone
    private ArrayList<Bitmap> preBitmapArray;
    //user selected drawings index from preBitmapArray
    private ArrayList<Integer> preBitmapIndexArray;
    //detail strength of outline
    private float detailThreshold;
    //thickness strength for outline
    private int thicknessThreshold;

    public DrawView(Context context, AttributeSet attrs){
        super(context, attrs);
        setupDrawing();
    }

    //setting up initial drawing
    private void setupDrawing(){
        //initiate booleans
        isStart = true;
        isFloodFill = false;
        isEditingOutlines = false;
        if(MainActivity.methodSelected == 1) {
            // For the edge-detection method this is a cut-off on gradient magnitude (0..255).
            detailThreshold = 30;
        }
        else {
            // photoProcessingSketch compares against 255 - 20 = 235.
            detailThreshold = 20;
        }
        thicknessThreshold = 0;
        originalBitmap = null;

        //getting user chosen photo
        try {
            // If this fails, originalBitmap stays null and the view starts as a blank or last
            // drawing.
            FileInputStream is = ApplicationContextProvider.getContext().openFileInput("original_image.png");
            originalBitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        //if user original image exists and this is not last drawing
        if ((originalBitmap != null) && MainActivity.isLastDrawing == false) {
            //no blank or last drawing needed, start from original photo
            isBlankOrLastDrawingStart = false;
            //process user photo
            shouldProcessPhoto = true;
        }
        else {
            //blank or last drawing needed, there is no imageview on canvas
            isBlankOrLastDrawingStart = true;
            //nothing to be processed, no photo to process on canvas onDraw
            shouldProcessPhoto = false;
        }
        //set color to black in default
        paintColor = Color.BLACK;
        //small brush size
        brushSize = getResources().getInteger(R.integer.small_size);
        //object to remember each individual path
        drawPath = new Path();
        //initial drawing
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        //canvas paint
        canvasPaint = new Paint(Paint.DITHER_FLAG);
    }

    //set process photo on and off
    public void setShouldProcessPhoto(boolean shouldProcessPhoto) {
        this.shouldProcessPhoto = shouldProcessPhoto;
    }

    //turn flood fill mode on and off
    public void setIsFloodFill(boolean isFloodFill) {
        this.isFloodFill = isFloodFill;
    }

    //access to flood fill mode
    public boolean getIsNotFloodFill() {
        // Inverted: returns true when flood fill is off.
        return (isFloodFill == false);
    }

    //turn edit outlines mode at start on and off
    public void setIsEditingOutlinesStart(boolean isEditingOutlinesStart) {
        this.isEditingOutlinesStart = isEditingOutlinesStart;
    }

    //turn edit outlines mode at end on and off
    public void setIsEditingOutlinesEnd(boolean isEditingOutlinesEnd) {
        this.isEditingOutlinesEnd = isEditingOutlinesEnd;
    }

    //access to detail threshold value
    public float getDetailThreshold() {
        return detailThreshold;
    }

    //set detail threshold value
    public void setDetailThreshold(float detailThreshold) {
        this.detailThreshold = detailThreshold;
    }

    //set thickness threshold value
    public void setThicknessThreshold(int thicknessThreshold) {
        this.thicknessThreshold = thicknessThreshold;
    }

    //set brush size
    public void setBrushSize(float newSize){
        // The size is given in dp. Example: 10 dp at density 2 gives a 20 px stroke.
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize, getResources().getDisplayMetrics());
        drawPaint.setStrokeWidth(brushSize);
    }

    //set color
    public void setColor(String newColor){
        invalidate();
        paintColor = Color.parseColor(newColor);
        drawPaint.setColor(paintColor);
    }

    //access to canvas bitmap
    public Bitmap getCanvasBitmap() {
        return canvasBitmap;
    }

    //create canvas with its bitmap
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        // The canvas bitmap is created only on the first size change. Later size changes keep the
        // original bitmap and canvasW/canvasH, which the processing steps use as the target size.
        // Those steps run inside onDraw, which comes after this first size change.
        if (isStart) {
            canvasW = w;
            canvasH = h;
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvasBitmap);
            isStart = false;
        }
    }

    //draw on canvas onDraw
    @Override
    protected void onDraw(Canvas canvas) {
        //if user photo should be processed
        if (shouldProcessPhoto == true) {
            //there should be no blank or last drawing when processing photo
            if (MainActivity.methodSelected == 1) {
                //grayscale edge detection
                photoProcessingEdges(resize(rotateBitmapIfNeeded(originalBitmap), canvasW, canvasH));
            } else {
                //grayscale dodged
                photoProcessingSketch(resize(rotateBitmapIfNeeded(originalBitmap), canvasW, canvasH));
            }
        }
        //if user is entering edit outline mode
        else if (isEditingOutlinesStart == true) {
            //editing outline should occur
            editOutlineProcessing();
        }
        //if user is exiting edit outline mode
        else if (isEditingOutlinesEnd == true) {
            //ending editing outline should occur
            endEditOutlineProcessing();
        }
        //if blank or last drawing is needed
        else if (isBlankOrLastDrawingStart == true) {
            //blank or last drawing
            initializeBlankOrLastDrawing();
        }
        //draw canvas initialized with different scenarios
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        //draw path that has already drawn by touch
        canvas.drawPath(drawPath, drawPaint);
        //if user is not editing outlines and outline bitmap exists
        if (outlineBitmap != null && isEditingOutlines == false) {
            //edit canvas by outline bitmap
            canvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
        }
    }

    //fit user chosen image to outline with proper aspect ratio
    public Bitmap resize(Bitmap originalBitmap, int targetWidth, int targetHeight) {

        //find width and height
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        //calculate the ratio
        float widthRatio = (float) targetWidth / originalWidth;
        float heightRatio = (float) targetHeight / originalHeight;
        // Fits the image inside the target without cropping, then centers it on white. Example: a
        // 3000x4000 photo on a 1080x1500 canvas gives ratios 0.36 and 0.375. Scale 0.36 gives
        // 1080x1440, centered with 30 px above and below.
        float scaleFactor = Math.min(widthRatio, heightRatio);

        //calculate size after resize
        int newWidth = (int) (originalWidth * scaleFactor);
        int newHeight = (int) (originalHeight * scaleFactor);

        //resize the bitmap with new sizes
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);

        //create a new bitmap with the desired width and height
        Bitmap resizedBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        //canvas to draw the resized bitmap on the new bitmap
        Canvas canvas = new Canvas(resizedBitmap);
        canvas.drawColor(Color.WHITE);

        //draw the image to be in center when square need to be used
        canvas.drawBitmap(scaledBitmap, (float) ((targetWidth - newWidth) / 2.0), (float) ((targetHeight - newHeight) / 2.0), canvasPaint);
        // The result always has the canvas size, which the outline conversion relies on.
        return resizedBitmap;
    }

    //rotate a landscape image to portrait after taking it from gallery
    public Bitmap rotateBitmapIfNeeded(Bitmap bitmap) {
        //width and height
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Landscape images are turned 90 degrees so a portrait canvas uses more of the photo.
        // Portrait and square images get a zero rotation.
        Matrix matrix = new Matrix();
        //rotate right for the same ratio across different devices and without user's awareness
        matrix.preRotate((width>height) ? 90 : 0);
        //rotated bitmap
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        // Copy to a mutable ARGB_8888 bitmap so later drawing and mat conversion get a known pixel
        // format.
        return bitmap.copy(Bitmap.Config.ARGB_8888 ,true);
    }

    //process touch event
    @Override
    public boolean onTouchEvent(MotionEvent event){
        //detect user touch
        float touchX = event.getX();
        float touchY = event.getY();
        //respond to down, move, up and cancel events
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isFloodFill == true) {
                    // A fill happens on touch down, but its history entry is recorded on touch up.
                    floodFillBitmap(touchX, touchY);
                }
                else {
                    drawPath.moveTo(touchX, touchY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isFloodFill == false) {
                    drawPath.lineTo(touchX, touchY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (isFloodFill == false) {
                    drawPath.lineTo(touchX, touchY);
                    // The stroke is baked into canvasBitmap and the path cleared, so onDraw only
                    // shows the stroke in progress.
                    drawCanvas.drawPath(drawPath, drawPaint);
                    drawPath.reset();
                }
                invalidate();
                // Snapshot for ACTION_CANCEL, taken only once the stroke or fill is committed to
                // canvasBitmap.
                bitmapBeforeZoomOrScroll = canvasBitmap.copy(Bitmap.Config.ARGB_8888 ,true);
                updateBitmapHistory();
                break;
            case MotionEvent.ACTION_CANCEL:
                drawPath.reset(); // Reset the current path
                // A cancelled gesture discards the uncommitted path and restores the last
                // committed canvas. This needs a history initialization to have created the
                // snapshot first.
                drawCanvas.drawBitmap(bitmapBeforeZoomOrScroll, 0, 0, canvasPaint);
                invalidate();
                break;
            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;
        }
        return true;
    }

    //blank or last drawing initialization
    public void initializeBlankOrLastDrawing() {
        //if a last drawing should be loaded
        if (MainActivity.isLastDrawing == true) {
            try {
                //getting last drawing
                FileInputStream is2 = ApplicationContextProvider.getContext().openFileInput("lastDrawing.png");
                Bitmap myDrawingBitmap = BitmapFactory.decodeStream(is2);
                is2.close();
                // Copied to a mutable ARGB_8888 bitmap before drawing. It is recycled once its
                // pixels are on the canvas.
                Bitmap outputBitmap = myDrawingBitmap.copy(Bitmap.Config.ARGB_8888 ,true);
                //draw last drawing
                drawCanvas.drawBitmap(outputBitmap, 0, 0, canvasPaint);
                outputBitmap.recycle();
                //if last outline exists
                if (ApplicationContextProvider.getContext().getFileStreamPath("lastOutline.png").exists()) {
                    try {
                        //getting last outline
                        FileInputStream is = ApplicationContextProvider.getContext().openFileInput("lastOutline.png");
                        Bitmap myOutlineBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        // Kept as a field so onDraw can overlay the saved outline on top of the
                        // strokes.
                        outlineBitmap = myOutlineBitmap.copy(Bitmap.Config.ARGB_8888 ,true);
                        //draw last outline
                        drawCanvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
                        myOutlineBitmap.recycle();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            //if last drawing could not be loaded
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        //if no last drawing should be loaded
        else {
            // Blank start: a white canvas, with the outline only when it exists and outlines are
            // not being edited.
            drawCanvas.drawColor(Color.WHITE);
            //if photo outline exists and user is not editing outlines now
            if (outlineBitmap != null && isEditingOutlines == false) {
                //draw photo outline on white canvas
                drawCanvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
            }
        }
        //initialize image history
        initializeImageHistory();
        //there is no blank or last drawing initialization to do
        isBlankOrLastDrawingStart = false;
        invalidate();
    }

    //undo drawing
    public void undoDraw() {
        //if there exists a previous drawing that can be undone
        if (canvasBitmapIndex > 0) {
            //update canvasBitmapIndex to point at the index before current image
            canvasBitmapIndex -= 1;
            //draw previous image
            drawCanvas.drawBitmap(preBitmapArray.get(canvasBitmapIndex), 0, 0, canvasPaint);
            //a cancelled touch restores this image
            bitmapBeforeZoomOrScroll = canvasBitmap.copy(Bitmap.Config.ARGB_8888 ,true);
            //if undoing more than limit didn't happen
            if (preBitmapIndexArray.size() < UNDO_NUM) {
                //update preBitmapIndexArray with newest drawing
                preBitmapIndexArray.add(canvasBitmapIndex);
            }
            //if undoing more than limit happened
            else {
                //shift elements to the left
                for (int i = 0; i < preBitmapIndexArray.size() - 1; i++) {
                    // The index list never grows past UNDO_NUM. Once it is full the oldest visited
                    // index is dropped, so updateBitmapHistory keeps at most 11 snapshots.
                    preBitmapIndexArray.set(i, preBitmapIndexArray.get(i + 1));
                }
                //update preBitmapIndexArray with newest undo drawing
                preBitmapIndexArray.set(preBitmapIndexArray.size() - 1, canvasBitmapIndex);
            }
        }
        invalidate();
    }

    //redo drawing
    public void redoDraw() {
        //if there exists a previous drawing that has been undone
        if (canvasBitmapIndex < preBitmapArray.size() - 1) {
            //update canvasBitmapIndex to point at the next element
            canvasBitmapIndex += 1;
            //draw next image
            drawCanvas.drawBitmap(preBitmapArray.get(canvasBitmapIndex), 0, 0, canvasPaint);
            //a cancelled touch restores this image
            bitmapBeforeZoomOrScroll = canvasBitmap.copy(Bitmap.Config.ARGB_8888 ,true);
            //if redoing more than limit didn't happen
            if (preBitmapIndexArray.size() < UNDO_NUM) {
                //update preBitmapIndexArray with newest redo drawing
                preBitmapIndexArray.add(canvasBitmapIndex);
            }
            //if redoing more than limit happened
            else {
                for (int i = 0; i < preBitmapIndexArray.size() - 1; i++) {
                    //shift elements to the left
                    preBitmapIndexArray.set(i, preBitmapIndexArray.get(i + 1));
                }
                //update preBitmapIndexArray with newest redo drawing
                preBitmapIndexArray.set(preBitmapIndexArray.size() - 1, canvasBitmapIndex);
            }
        }
        invalidate();
    }

    //fill less colored pixel around the touch area
    public void floodFillBitmap(float startX, float startY) {
        //convert bitmap to mat
        Mat mat = new Mat();
        Utils.bitmapToMat(canvasBitmap, mat);
        // floodFill takes 1- or 3-channel images, so alpha is dropped. The result is written back
        // as opaque.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2RGB);
        //starting point to flood fill
        Point seedPoint = new Point(startX, startY);
        //empty mask two pixels larger than the image, as flood fill requires
        Mat mask = Mat.zeros(mat.rows() + 2, mat.cols() + 2, CvType.CV_8UC1);
        //flood fill with user chosen color
        Scalar fillColor = new Scalar((paintColor >> 16) & 0xFF, (paintColor >> 8) & 0xFF, paintColor & 0xFF);
        // With no tolerance given, only the 4-connected pixels that exactly match the seed color
        // are filled, so anti-aliased edges stop the fill. The scalar is R,G,B taken from the ARGB
        // paintColor, matching the RGB order after bitmapToMat. The paint's alpha is ignored.
        Imgproc.floodFill(mat, mask, seedPoint, fillColor);
        //new bitmap after flood filling
        Bitmap outputBitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, outputBitmap);
        //draw flood filled bitmap on canvas
        drawCanvas.drawBitmap(outputBitmap, 0, 0, canvasPaint);
        outputBitmap.recycle();
    }

    //process user chosen photo, with Sobel edge detection output
    public void photoProcessingEdges(Bitmap originalBitmap) {
        //convert bitmap to mat
        Mat mat0 = new Mat();
        Utils.bitmapToMat(originalBitmap, mat0);
        //reduce noise on input to have smooth output
        int kernelSize = 3;
        Imgproc.GaussianBlur(mat0, mat0, new Size(kernelSize,kernelSize), 0);
        //gray scale for edge detection
        Imgproc.cvtColor(mat0, mat0, Imgproc.COLOR_BGR2GRAY);
        //define a Mat to store the edge-detected output
        Mat mat = new Mat();
        //edge detection
        int dx=1, dy=0, dx2=0, dy2=1;
        // Sobel writes CV_16S so negative gradients are not clipped before convertScaleAbs takes
        // their magnitude back to 8-bit.
        Mat grad_x = new Mat();
        Mat grad_y = new Mat();
        Mat abs_grad_x = new Mat();
        Mat abs_grad_y = new Mat();
        //calculate gradients in the x and y dimensions
        Imgproc.Sobel(mat0, grad_x, CvType.CV_16S, dx, dy);
        Imgproc.Sobel(mat0, grad_y, CvType.CV_16S, dx2, dy2);
        //compute the absolute values of the gradients for each direction
        Core.convertScaleAbs(grad_x, abs_grad_x);
        Core.convertScaleAbs(grad_y, abs_grad_y);
        //weigh gradients in edges of mat0 and store at mat variable
        Core.addWeighted(abs_grad_x, 0.5, abs_grad_y, 0.5, 0, mat);
        //convert to the sketch, dark edges on white
        int maxObjectValue = 255, thresholdType = Imgproc.THRESH_BINARY_INV;
        // THRESH_BINARY_INV turns gradients above detailThreshold into 0 (dark line) and the rest
        // into 255. Example: |gx| = 100 and |gy| = 60 average to 80, which is above the default
        // 30, so that pixel becomes black.
        Imgproc.threshold(mat, mat, detailThreshold, maxObjectValue, thresholdType);
        //absolute value of threshold to determine dilation and erosion strength
        int thicknessKernelSize = Math.abs(thicknessThreshold);
        //if user wants to change thickness
        if (thicknessKernelSize != 0) {
            //applying a morphological operation to modify the structure of the edges in the image
            Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(thicknessKernelSize, thicknessKernelSize));
            //if user wants to increase the thickness, erode to grow dark edges
            if (thicknessThreshold > 0) {
                // The image is dark lines on white. Erode takes the local minimum, so it widens
                // dark lines. Dilate takes the local maximum, so it thins them. The kernel side is
                // |thicknessThreshold| pixels, so 1 has no visible effect.
                Imgproc.erode(mat, mat, kernel);
            }
            //otherwise, dilate
            else {
                Imgproc.dilate(mat, mat, kernel);
            }
        }
        //set alpha channel to keep transparency
        cvMatSetAlpha(mat);
        //initialize drawing
        initializeDrawingWithOutline();
        //stop photo processing after this
        shouldProcessPhoto = false;
        invalidate();
    }

    //process user chosen photo, grayscale dodged output
    public void photoProcessingSketch(Bitmap originalBitmap) {
        //convert bitmap to mat
        Mat mat = new Mat();
        Utils.bitmapToMat(originalBitmap, mat);
        //color conversion to grayscale
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);
        //invert the colors
        Mat matWhite = new Mat(mat.rows(), mat.cols(), CvType.CV_8UC1, new Scalar(255));
        Mat matInvert = new Mat();
        Core.subtract(matWhite, mat, matInvert);
        //reduce noise on inverted mat
        int blurRadius = 21;
        Size kernelSize = new Size(blurRadius, blurRadius);
        Mat matBlurred = new Mat();
        // Gaussian kernel sizes must be odd. A wide 21x21 blur makes the dodge bring out broad
        // edges.
        Imgproc.GaussianBlur(matInvert, matBlurred, kernelSize, 0.0, 0.0);
        //invert again
        Mat matInvertBlurred = new Mat();
        Core.subtract(matWhite, matBlurred, matInvertBlurred);
        //blend by dividing the grayscale mat by the inverted blurred mat
        Core.divide(mat, matInvertBlurred, mat, 256.0);
        //convert to the sketch considering user's detail threshold
        double thresh = 255 - detailThreshold, maxObjectValue = 255;
        // The dodge result saturates at 255. Example: gray 200 and inverted-blurred 210 give
        // 200*256/210 ≈ 244, which is kept only if above thresh.
        int thresholdType = Imgproc.THRESH_BINARY;
        // With the default detailThreshold of 20 the cut-off is 235. Dodged values above 235
        // become white and the rest black, so a larger detailThreshold keeps less dark detail.
        Imgproc.threshold(mat, mat, thresh, maxObjectValue, thresholdType);
        //absolute value of threshold to determine dilation and erosion strength
        int thicknessKernelSize = Math.abs(thicknessThreshold);
        //if user wants to change thickness
        if (thicknessKernelSize != 0) {
            //applying a morphological operation to modify the structure of the edges in the image
            Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(thicknessKernelSize, thicknessKernelSize));
            //if user wants to increase the thickness, erode to grow dark edges
            if (thicknessThreshold > 0) {
                Imgproc.erode(mat, mat, kernel);
            }
            //otherwise, dilate
            else {
                Imgproc.dilate(mat, mat, kernel);
            }
        }
        //set alpha channel to keep transparency
        cvMatSetAlpha(mat);
        //initialize drawing
        initializeDrawingWithOutline();
        //stop photo processing after this
        shouldProcessPhoto = false;
        invalidate();
    }

    //create transparent background keeping all edges
    public void cvMatSetAlpha(Mat mat) {
        //convert grayscale image to three channels
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_GRAY2RGB);
        //split it into three channels
        List<Mat> list = new ArrayList<>();
        Core.split(mat, list);
        //create RGBA mat
        Mat alpha = Mat.zeros(mat.rows(), mat.cols(), CvType.CV_8UC4);
        //add alpha channel to modify edges in that channel
        List<Mat> listAlpha = new ArrayList<>();
        Core.split(alpha, listAlpha);
        //compare three channels with near white to find when edges are colored
        Mat rPixels = new Mat();
        Mat gPixels = new Mat();
        Mat bPixels = new Mat();
        // Core.compare writes 255 where a channel is below 245 and 0 elsewhere. The grayscale
        // input gives three equal channels, so the OR below matches a single comparison.
        Core.compare(list.get(0), new Mat(mat.rows(), mat.cols(), CvType.CV_8UC1, new Scalar(245)), rPixels, Core.CMP_LT);
        Core.compare(list.get(1), new Mat(mat.rows(), mat.cols(), CvType.CV_8UC1, new Scalar(245)), gPixels, Core.CMP_LT);
        Core.compare(list.get(2), new Mat(mat.rows(), mat.cols(), CvType.CV_8UC1, new Scalar(245)), bPixels, Core.CMP_LT);
        //make edge pixels opaque and the rest transparent in alpha channel of listAlpha
        Mat edgePixels = new Mat();
        Core.bitwise_or(rPixels, gPixels, edgePixels);
        Mat edgePixels2 = new Mat();
        Core.bitwise_or(edgePixels, bPixels, edgePixels2);
        // Channel 3 is alpha. The RGB channels stay zero from Mat.zeros, so edge pixels become
        // opaque black and all others fully transparent.
        listAlpha.set(3, edgePixels2);
        //merge four channels with transparent channel
        Core.merge(listAlpha, alpha);
        //convert mat to bitmap
        outlineBitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
        // matToBitmap needs the mat to be canvasW by canvasH. Every caller passes a mat built from
        // a bitmap of that size.
        Utils.matToBitmap(alpha, outlineBitmap);
    }

    //processing in edit outlines mode at start
    public void editOutlineProcessing() {
        Mat foreground = new Mat();
        Utils.bitmapToMat(canvasBitmap, foreground);
        //if user's photo exists
        if (outlineBitmap != null) {
            Mat background = new Mat();
            Utils.bitmapToMat(outlineBitmap, background);
            // Subtracting the outline per channel with saturation separates the drawing from it.
            // An opaque black outline pixel (0,0,0,255) leaves the RGB unchanged and drops alpha
            // to 0. Where the outline is fully transparent (all zeros) the canvas pixel is
            // unchanged. So drawingBitmap is the canvas with the outline pixels cut out.
            Core.addWeighted(foreground, 1.0, background, -1.0, 0.0, foreground);
        }
        //putting drawing separately from outlineBitmap
        drawingBitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(foreground, drawingBitmap);
        //initialize drawing as photo initialization
        initializeDrawingWithOutline();
        // While this is set, onDraw skips the outline overlay, so the outline pixels now on the
        // canvas itself can be drawn over.
        isEditingOutlines = true;
        isEditingOutlinesStart = false;
        invalidate();
    }

    //processing in edit outlines mode at end
    public void endEditOutlineProcessing() {
        Mat mat = new Mat();
        Utils.bitmapToMat(canvasBitmap, mat);
        // The canvas, with the outline and the user's edits, is re-traced as the new outline. Any
        // pixel with a channel below 245 in cvMatSetAlpha becomes opaque black outline, whatever
        // color it was drawn in.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);
        cvMatSetAlpha(mat);
        //recreate whole image from combination of instantaneous drawing and existing outline
        drawCanvas.drawColor(Color.WHITE);
        // Compose white, then the separated drawing, then the new outline. The drawing's cut-out
        // outline pixels show the white beneath them.
        if (drawingBitmap != null) {
            //draw background
            drawCanvas.drawBitmap(drawingBitmap, 0, 0, canvasPaint);
        }
        if (outlineBitmap != null) {
            //draw outline
            drawCanvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
        }
        // Reset history so undo cannot step back into states from the edit-outline mode.
        initializeImageHistory();
        isEditingOutlines = false;
        isEditingOutlinesEnd = false;
        invalidate();
    }

    //drawing initialization
    public void initializeDrawingWithOutline() {
        // The canvas is rebuilt as white plus outline, so any strokes on it are lost.
        // editOutlineProcessing saves them in drawingBitmap first.
        drawCanvas.drawColor(Color.WHITE);
        //if photo outline exists, draw photo outline
        if (outlineBitmap != null) {
            drawCanvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
        }
        //initialize image history
        initializeImageHistory();
    }

    //image history initialization
    public void initializeImageHistory() {
        //bitmap before zoom or scroll
        bitmapBeforeZoomOrScroll = canvasBitmap.copy(Bitmap.Config.ARGB_8888 ,true);
        //initialize undo and redo arrays
        preBitmapArray = new ArrayList<>();
        preBitmapIndexArray = new ArrayList<>();
        preBitmapArray.add(canvasBitmap.copy(Bitmap.Config.ARGB_8888 ,true));
        // History starts with one snapshot, and both the current index and the visited list point
        // at it, so undo has nothing before it.
        preBitmapIndexArray.add(preBitmapArray.size() - 1);
        canvasBitmapIndex = preBitmapArray.size() - 1;
    }

    //image history update
    public void updateBitmapHistory() {
        //if some undos and redos have occurred
        try {
            if (preBitmapIndexArray.size() > 0) {
                //keep only the bitmaps referenced by the index array
                ArrayList<Bitmap> tempPreBitmaps = new ArrayList<>();
                for (int i = 0; i < preBitmapIndexArray.size(); ++i) {
                    // Rebuilds the snapshot list in the order the indices were visited, so states
                    // reached by undo or redo are kept as ordinary history. Example: snapshots
                    // [A,B,C] and indices [0,1,2], then undo twice gives [0,1,2,1,0]. The next
                    // stroke D then yields [A,B,C,B,A,D].
                    tempPreBitmaps.add(preBitmapArray.get(preBitmapIndexArray.get(i)));
                }
                preBitmapArray.clear();
                preBitmapArray.addAll(tempPreBitmaps);
            }
            //if number of undos and redos is less than defined limit
            if (preBitmapArray.size() < UNDO_NUM) {
                //add new bitmap to array
                preBitmapArray.add(canvasBitmap.copy(Bitmap.Config.ARGB_8888 ,true));
            }
            //if number of undos and redos is equal to defined limit
            else {
                //remove first bitmap
                for (int i = 0; i < preBitmapArray.size() - 1; ++i) {
                    // The list is full at UNDO_NUM (11), so the oldest snapshot is dropped and the
                    // others shift left to make room for the new one.
                    preBitmapArray.set(i, preBitmapArray.get(i + 1));
                }
                //add new bitmap to array
                preBitmapArray.set(preBitmapArray.size() - 1, canvasBitmap.copy(Bitmap.Config.ARGB_8888 ,true));
            }
            //set current index in undo and redo array
            canvasBitmapIndex = preBitmapArray.size() - 1;
            //initialize index array
            preBitmapIndexArray.clear();
            // After a new stroke the visited-order list restarts as 0..size-1, matching the
            // rebuilt snapshot list.
            for (int i = 0; i < preBitmapArray.size(); ++i) {
                preBitmapIndexArray.add(i);
            }
        }
        catch (NullPointerException e) {
            // Reached when the history lists are still null, such as a touch before any history
            // initialization. The stroke is then kept on the canvas but not recorded.
            e.printStackTrace();
        }
    }

    //last drawing preparation for saving
    public void prepareSaveLastDrawing() {
        //draw both bitmaps
        drawCanvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        // Bakes the outline into canvasBitmap, so the saved drawing matches what is shown on
        // screen.
        if (outlineBitmap != null && isEditingOutlines == false) {
            drawCanvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
        }
    }

    //access to last drawing
    public Bitmap getLastDrawingBitmap() {
        return canvasBitmap.copy(Bitmap.Config.ARGB_8888 ,true);
    }

    //access to last outline
    public Bitmap getLastOutlineBitmap() {
        if (outlineBitmap != null) {
            return outlineBitmap.copy(Bitmap.Config.ARGB_8888 ,true);
        }
        else {
            return null;
        }
    }
}
