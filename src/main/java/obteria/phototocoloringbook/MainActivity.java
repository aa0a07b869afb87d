package obteria.phototocoloringbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Start screen. The user picks a photo and an outline method, a blank page, or the last drawing,
 * and the coloring screen opens accordingly.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    //true when the coloring screen continues the last drawing
    public static boolean isLastDrawing = false;
    //outline method of the photo: 1 = edge detection, anything else = dodged sketch
    public static int methodSelected = 1;

    //request code of the gallery pick
    private static final int PICK_IMAGE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button photoEdgesBtn = findViewById(R.id.photo_edges_btn);
        Button photoSketchBtn = findViewById(R.id.photo_sketch_btn);
        Button blankPageBtn = findViewById(R.id.blank_page_btn);
        Button lastDrawingBtn = findViewById(R.id.last_drawing_btn);

        photoEdgesBtn.setOnClickListener(this);
        photoSketchBtn.setOnClickListener(this);
        blankPageBtn.setOnClickListener(this);
        lastDrawingBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.photo_edges_btn) {
            methodSelected = 1;
            pickPhoto();
        } else if (view.getId() == R.id.photo_sketch_btn) {
            methodSelected = 2;
            pickPhoto();
        } else if (view.getId() == R.id.blank_page_btn) {
            // Without original_image.png both SecondMainActivity and DrawView start blank.
            deleteFile("original_image.png");
            isLastDrawing = false;
            startColoring();
        } else if (view.getId() == R.id.last_drawing_btn) {
            // DrawView then loads lastDrawing.png and lastOutline.png written by the last onPause.
            isLastDrawing = true;
            startColoring();
        }
    }

    //ask the gallery for a photo
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an image that can't be read, opens nothing.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream is = getContentResolver().openInputStream(data.getData());
            Bitmap pickedBitmap = BitmapFactory.decodeStream(is);
            is.close();
            if (pickedBitmap == null) {
                return;
            }
            //keep the photo privately for the coloring screen
            FileOutputStream fos = openFileOutput("original_image.png", MODE_PRIVATE);
            pickedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        isLastDrawing = false;
        startColoring();
    }

    //open the coloring screen
    private void startColoring() {
        startActivity(new Intent(this, SecondMainActivity.class));
    }
}
