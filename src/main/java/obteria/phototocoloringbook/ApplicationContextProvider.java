package obteria.phototocoloringbook;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.opencv.android.OpenCVLoader;

/**
 * The app's Application. It keeps the application context for classes that have none at hand,
 * and loads OpenCV's native library once, before any drawing needs it.
 */
public class ApplicationContextProvider extends Application {

    //application context
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        //DrawView's Mat work needs the native library
        if (!OpenCVLoader.initDebug()) {
            Log.e("ApplicationContextProvider", "OpenCV native library could not be loaded");
        }
    }

    //access to application context
    public static Context getContext() {
        return context;
    }
}
