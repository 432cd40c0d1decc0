/*
 * Turns the broadcast result of a folder operation into a relaunch of MainActivity that carries
 * the operation's details, or into a permissions error toast when the operation failed. The
 * receiver passes the command name on, and for moveFolder and createFolder it also passes the
 * extras that command needs.
 */
package brameza.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import brameza.MainActivity;
import brameza.cameraapp.R;

public class FileExplorerReceiver extends BroadcastReceiver {
    boolean success;
    String command;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing success extra counts as failure, so only an explicit true reaches
        // MainActivity.
        success = intent.getBooleanExtra("success", false);
        command = intent.getStringExtra("command");
        if (success) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            // Only moveFolder and createFolder copy their extras forward; any other command starts
            // MainActivity with no extras.
            switch (command) {
                case "moveFolder":
                    mainIntent.putExtra("selectedFolderPath", intent.getStringExtra("selectedFolderPath"));
                    mainIntent.putExtra("movingFolderPath", intent.getStringExtra("movingFolderPath"));
                    mainIntent.putExtra("success", success);
                    mainIntent.putExtra("command", "moveFolder");
                    break;
                case "createFolder":
                    mainIntent.putExtra("selectedFolderPath", intent.getStringExtra("selectedFolderPath"));
                    mainIntent.putExtra("newFolderName", intent.getStringExtra("newFolderName"));
                    mainIntent.putExtra("success", success);
                    mainIntent.putExtra("command", "createFolder");
                    break;
            }
            // This flag is needed because the receiver's Context is not an Activity, and starting
            // an activity from such a context requires a new task.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
        }
    }
}
