/*
 * Launch helper run as a JUnit test. It starts MainActivity under Robolectric, draws its window to
 * a PNG and prints the text of every Button in the view tree.
 */
package obteria.phototocoloringbook;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start command: `mvn test -Dtest=StartApp` launches MainActivity under Robolectric, writes a
 * picture of its screen to target/start-screen.png and prints the labels of its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // visible() attaches the window, so the decor view has a size for Screens.frame to draw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Bitmap screen = Screens.frame(activity);
        // The path is relative to the working directory, which under Maven is the module root. The
        // target directory must already exist, or the stream cannot be opened.
        try (FileOutputStream fos = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        printButtons(activity.getWindow().getDecorView());
    }

    /**
     * The walk is depth-first, in child order. A Button ends the walk on its branch.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
