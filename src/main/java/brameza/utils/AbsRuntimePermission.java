package brameza.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Base activity that asks for run-time permissions and calls onPermissionsGranted once all of
 * them are held. When any is denied the user is told the message given with the request.
 */
public abstract class AbsRuntimePermission extends Activity {
    private int messageResId;

    public abstract void onPermissionsGranted(int requestCode);

    public void requestAppPermissions(String[] permissions, int messageResId, int requestCode) {
        this.messageResId = messageResId;
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, requestCode);
                return;
            }
        }
        onPermissionsGranted(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
        }
    }
}
