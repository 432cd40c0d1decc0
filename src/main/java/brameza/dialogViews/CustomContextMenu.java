/*
 * Dialog fragment whose content is the folder_menu_context layout. Dismiss and cancel events are
 * logged under the myLogs tag, after the base class has handled them.
 */
package brameza.dialogViews;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brameza.cameraapp.R;

public class CustomContextMenu extends DialogFragment implements DialogInterface.OnClickListener{

    final String LOG_TAG = "myLogs";

    String folderName;
    String folderPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView;
        // Inflating with a null parent means any layout_ attributes on the layout's root are not
        // applied.
        rootView = inflater.inflate(R.layout.folder_menu_context, null);

        return rootView;
    }



    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(LOG_TAG, "Dialog 1: onDismiss");
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(LOG_TAG, "Dialog 1: onCancel");
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
