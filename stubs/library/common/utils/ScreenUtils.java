package library.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Replacement for the screen helper of a library that no registry serves.
 */
public class ScreenUtils {

    /**
     * The default display's size in pixels; real includes the system bars.
     */
    public static Point getScreenSize(Context context, boolean real) {
        Point size = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (real) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return size;
    }
}
