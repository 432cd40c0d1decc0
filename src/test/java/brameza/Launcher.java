package brameza;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine, where Robolectric is the device: the device gets its SD card,
 * the home screen launches MainActivity, the user allows the permissions, and the screen is
 * printed and saved as target/screen.png. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Device.insertCard();
        Activity activity = Device.launchAllowed().get();

        View screen = activity.getWindow().getDecorView();
        Dialog dialog = Device.topDialog();
        System.out.println("Screen: " + Device.texts(screen));
        if (dialog != null) {
            System.out.println("Dialog: " + Device.texts(dialog.getWindow().getDecorView()));
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screenshot(screen, dialog).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * The activity's window with the dialog, if any, centred on top of it over a dimmed screen.
     */
    private static Bitmap screenshot(View screen, Dialog dialog) {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        return bitmap;
    }
}
