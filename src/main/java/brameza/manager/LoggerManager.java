package brameza.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Tells the user the outcome of a folder operation, and logs it.
 */
public class LoggerManager {
    public static void showMess(String message, Context context) {
        Log.d("CameraApp", message);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
