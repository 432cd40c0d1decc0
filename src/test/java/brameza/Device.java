package brameza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageDocumentsProvider;
import com.android.providers.media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import brameza.dataBase.DataBase;
import brameza.manager.AppFileManager;
import brameza.model.Folder;

/**
 * The device that Robolectric stands for, set up the same way for the start and the tests: the
 * system's media provider, the removable SD card with the system's documents provider over it, the
 * launcher, and the answers a user gives to the system's permission prompt and tree picker.
 */
public final class Device {
    public static final String VOLUME = "ABCD-1234";
    public static final Uri CARD_ROOT_TREE =
            Uri.parse("content://" + ExternalStorageDocumentsProvider.AUTHORITY + "/tree/" + VOLUME + "%3A");

    private Device() {
    }

    /**
     * A removable volume: its directory is where getExternalFilesDirs points, marked removable,
     * and the documents provider serves it. Returns the volume's directory.
     */
    public static File insertCard() throws Exception {
        File card = RuntimeEnvironment.getTempDirectory().create("storage").resolve(VOLUME).toFile();
        card.mkdirs();
        ShadowEnvironment.setExternalStoragePublicDirectory(card.toPath());
        for (File filesDir : RuntimeEnvironment.getApplication().getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageRemovable(filesDir, true);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageDocumentsProvider.class).create(info).get()
                .serveVolume(VOLUME, card);
        return card;
    }

    /**
     * Starts the app from the launcher intent in a new process, as the home screen does: the
     * app's static state starts empty, while its preferences, database and files stay.
     */
    public static ActivityController<MainActivity> launch() throws Exception {
        for (Class<?> type : new Class<?>[]{AppFileManager.class, DataBase.class, MainActivity.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName(app, app.getPackageManager().queryIntentActivities(
                launcher.setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller;
    }

    /**
     * The user's answer to the system's permission prompt: Allow grants every permission asked.
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /**
     * Launches the app and allows its permissions.
     */
    public static ActivityController<MainActivity> launchAllowed() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // The system asks only for what is not granted yet.
        if (shadowOf(controller.get()).getLastRequestedPermission() != null) {
            answerPermissions(controller.get(), true);
        }
        return controller;
    }

    /**
     * The system's tree picker, answered as a user who picks the given tree.
     */
    public static void pickTree(Activity activity, Uri tree) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        if (picker == null || !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(picker.intent.getAction())) {
            throw new AssertionError("the tree picker was not opened");
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
    }

    /**
     * Restarts the app: the activity goes away with its process, and the app is launched again.
     */
    public static ActivityController<MainActivity> restart(ActivityController<MainActivity> running) throws Exception {
        running.pause().stop().destroy();
        return launchAllowed();
    }

    /**
     * The names of the grid's tiles, in order.
     */
    public static List<String> grid(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (Folder folder : activity.folders) {
            names.add(folder.getName());
        }
        return names;
    }

    public static void tap(MainActivity activity, String name) {
        int position = grid(activity).indexOf(name);
        activity.gridFolders.performItemClick(null, position, position);
        idle();
    }

    /**
     * Long-presses a tile and taps the given button of the popup that opens.
     */
    public static void longPressAndClick(MainActivity activity, String name, int button) {
        int position = grid(activity).indexOf(name);
        activity.gridFolders.getOnItemLongClickListener().onItemLongClick(activity.gridFolders, null, position, position);
        idle();
        topDialog().findViewById(button).performClick();
        idle();
    }

    /**
     * Types the name into the dialog on top and confirms it.
     */
    public static void answerNameDialog(String name) {
        AlertDialog dialog = (AlertDialog) topDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Lets the main looper run until the condition holds, while background work goes on.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * The first view of the given type in a view tree, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Hands the intent that the app last started for MainActivity to the running instance, as the
     * system does for a singleTask activity.
     */
    public static void deliverNewIntent(ActivityController<MainActivity> running) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("MainActivity was not started: " + intent);
        }
        running.newIntent(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog on top, or null.
     */
    public static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The texts that a view tree shows, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
