/*
 * Exercises the main screen's grid, popups and menus in a fresh Robolectric app for each test.
 * setUp only fixes the DCIM path so that a test can seed folders before startOnPhone launches the
 * app, allows its permissions and picks the phone store; the controller is kept for the tests that
 * restart. Each test then acts through Device's taps, long presses and dialog answers, and checks
 * the files under DCIM, the grid's tile names, the latest toast and the intents the activity
 * started. captures and message are small readers for capture file names and dialog text.
 */
package brameza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import brameza.cameraapp.R;

/**
 * The main screen's jobs on phone storage, each started as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File dcim;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
    }

    private MainActivity startOnPhone() throws Exception {
        controller = Device.launchAllowed();
        Device.topDialog().findViewById(R.id.phone_store).performClick();
        Device.idle();
        return controller.get();
    }

    /**
     * The kinds of the timestamped capture files in a folder, sorted. The card's provider numbers
     * a second capture within the same second.
     */
    static List<String> captures(File folder) {
        List<String> kinds = new ArrayList<>();
        for (String name : folder.list()) {
            // Eight digits, an underscore and three underscore-separated two-digit groups, an
            // optional " (n)" counter, then .jpg or .mp4; for example 12345678_01_02_03 (2).mp4
            // matches, while .conf and note.jpg do not.
            if (name.matches("\\d{8}_\\d\\d_\\d\\d_\\d\\d( \\(\\d+\\))?\\.(jpg|mp4)")) {
                // The last three characters are the extension, jpg or mp4, so the result has one
                // entry per capture file.
                kinds.add(name.substring(name.length() - 3));
            }
        }
        // Sorting makes the result independent of the order in which the directory lists its
        // files.
        Collections.sort(kinds);
        return kinds;
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the view where an AlertDialog puts its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void permissionsAllowedOpenTheStoreChooser() throws Exception {
        controller = Device.launchAllowed();
        Dialog chooser = Device.topDialog();
        // The chooser offers both stores and cannot be dismissed, so the user must pick one.
        assertTrue(Device.texts(chooser.getWindow().getDecorView()).containsAll(Arrays.asList("Phone", "SD card")));
        assertFalse(shadowOf(chooser).isCancelable());
    }

    @Test
    public void permissionsDeniedTellTheUser() throws Exception {
        // launch leaves the permission prompt unanswered, so the test can deny it.
        controller = Device.launch();
        Device.answerPermissions(controller.get(), false);
        // Denied permissions leave no chooser, only the error toast.
        assertNull(Device.topDialog());
        assertEquals(controller.get().getString(R.string.error_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartOnPhoneMakesDemoFoldersInFixedOrder() throws Exception {
        // Two folders in mixed case, Camera and a hidden folder are seeded to check the order and
        // the filtering.
        for (String name : new String[]{"zoo", "Camera", "Apple", ".hidden"}) {
            new File(dcim, name).mkdirs();
        }
        MainActivity activity = startOnPhone();

        // Each of the six demo folders is created with a .conf file on first start.
        for (String name : new String[]{"Notebook", "Selfie", "Family", "Work", "Hobby", "Video"}) {
            assertTrue(name, new File(dcim, name + "/.conf").isFile());
        }
        // Camera comes first, then the demo folders in their fixed order, then the other folders
        // by name, with .hidden left out and the Create folder tile last.
        assertEquals(Arrays.asList("Camera", "Notebook", "Work", "Selfie", "Video", "Family", "Hobby", "Apple", "zoo",
                "Create folder"), Device.grid(activity));
        // The ad's request is checked only after the main looper has run one second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getLoadedRequest());
    }

    @Test
    public void createFolderFromTheLastTileRefusesAnEmptyName() throws Exception {
        MainActivity activity = startOnPhone();
        Device.tap(activity, "Create folder");
        // An empty answer is refused with a toast, and the dialog can be opened again afterwards.
        Device.answerNameDialog("");
        assertEquals("The name must not be empty", ShadowToast.getTextOfLatestToast());

        Device.tap(activity, "Create folder");
        Device.answerNameDialog("Trip");
        // The new folder gets its .conf, joins the grid and leaves Create folder as the last tile.
        assertTrue(new File(dcim, "Trip/.conf").isFile());
        assertTrue(Device.grid(activity).contains("Trip"));
        assertEquals("Create folder", Device.grid(activity).get(Device.grid(activity).size() - 1));
        assertEquals("Trip created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrolledGridShowsEachPositionsFolderAndEndsWithCreateFolder() throws Exception {
        // Thirty extra folders, Trip10 to Trip39, make the grid longer than the screen; with the
        // six demo folders and Create folder it holds 37 tiles.
        for (int i = 10; i < 40; i++) {
            new File(dcim, "Trip" + i).mkdirs();
        }
        MainActivity activity = startOnPhone();
        GridView grid = activity.gridFolders;
        // Scrolling to the last tile makes the grid bind its tile views to later positions.
        grid.setSelection(grid.getCount() - 1);
        Device.idle();

        int first = grid.getFirstVisiblePosition();
        assertTrue(first > 0);
        // Each visible tile must show the name at its own position, first + i.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.folderName);
            assertEquals(Device.grid(activity).get(first + i), name.getText().toString());
            int size = grid.getChildAt(i).findViewById(R.id.imageFolder).getLayoutParams().width;
            // Only the Create folder tile, at the last position, has an image 100 wide.
            assertEquals(first + i == grid.getCount() - 1, size == 100);
        }
        assertEquals("Create folder", Device.texts(grid.getChildAt(grid.getChildCount() - 1)).get(0));
    }

    @Test
    public void tapChoosesPhotoOrVideoIntoTheFolder() throws Exception {
        MainActivity activity = startOnPhone();
        Device.tap(activity, "Notebook");
        Dialog popup = Device.topDialog();
        assertEquals("Notebook", ((TextView) popup.findViewById(R.id.title_folder_header)).getText().toString());
        // The popup shows the folder's name and its path relative to storage.
        assertEquals("/DCIM/Notebook", ((TextView) popup.findViewById(R.id.folder_path)).getText().toString());
        popup.findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // The app creates the output file when it starts the capture, so the jpg is in Notebook
        // although no camera ran.
        assertNotNull(photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(Arrays.asList("jpg"), captures(new File(dcim, "Notebook")));
        // The default of true makes a missing extra fail the check; the back camera is asked for.
        assertFalse(photo.intent.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", true));

        Device.tap(activity, "Notebook");
        Device.topDialog().findViewById(R.id.video).performClick();
        ShadowActivity.IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        // A second capture adds an mp4 next to the jpg.
        assertEquals(Arrays.asList("jpg", "mp4"), captures(new File(dcim, "Notebook")));
    }

    @Test
    public void selfieCameraAndVideoFoldersHaveTheirOwnCapture() throws Exception {
        new File(dcim, "Camera").mkdirs();
        MainActivity activity = startOnPhone();
        Device.tap(activity, "Selfie");
        Device.topDialog().findViewById(R.id.photo).performClick();
        Intent selfie = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Defaults of 0 and false make the check fail if either front-camera extra is missing.
        assertEquals(1, selfie.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        assertTrue(selfie.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false));

        Device.tap(activity, "Camera");
        // Camera opens the still-image camera directly, with no popup and not for a result.
        assertNull(Device.topDialog());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(activity).getNextStartedActivity().getAction());

        // Video also skips the popup and starts a video capture, creating an mp4 in Video.
        Device.tap(activity, "Video");
        ShadowActivity.IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        assertEquals(Arrays.asList("mp4"), captures(new File(dcim, "Video")));
    }

    @Test
    public void rememberSkipsThePopupUntilReset() throws Exception {
        MainActivity activity = startOnPhone();
        Device.tap(activity, "Hobby");
        Dialog popup = Device.topDialog();
        ((CheckBox) popup.findViewById(R.id.checkVideo)).setChecked(true);
        // Remember with the video box checked stores video in .conf, starts the capture and closes
        // the popup.
        popup.findViewById(R.id.remember).performClick();
        Device.idle();
        assertEquals("video", new String(Files.readAllBytes(new File(dcim, "Hobby/.conf").toPath())));
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(popup.isShowing());

        Device.tap(activity, "Hobby");
        // With a stored choice the tap starts the capture with no popup.
        assertNull(Device.topDialog());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        Device.longPressAndClick(activity, "Hobby", R.id.reset);
        // Reset empties .conf, so the next tap shows the popup again.
        assertEquals(0, new File(dcim, "Hobby/.conf").length());
        Device.tap(activity, "Hobby");
        assertNotNull(Device.topDialog().findViewById(R.id.remember));
    }

    @Test
    public void renameChangesTheFolderAndRefusesEmptyNamesAndTheVideoFolder() throws Exception {
        MainActivity activity = startOnPhone();
        Device.longPressAndClick(activity, "Work", R.id.rename);
        // The rename dialog starts with the current name.
        assertEquals("Work", Device.find(Device.topDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        Device.answerNameDialog("");
        assertEquals("The name must not be empty", ShadowToast.getTextOfLatestToast());
        // After the refusal Work is unchanged on disk.
        assertTrue(new File(dcim, "Work").isDirectory());

        Device.longPressAndClick(activity, "Work", R.id.rename);
        Device.answerNameDialog("Office");
        assertFalse(new File(dcim, "Work").exists());
        assertTrue(new File(dcim, "Office/.conf").isFile());
        assertTrue(Device.grid(activity).contains("Office"));
        assertEquals("Work renamed", ShadowToast.getTextOfLatestToast());

        // Video is protected: a message dialog appears instead of the rename dialog, and nothing
        // changes on disk.
        Device.longPressAndClick(activity, "Video", R.id.rename);
        assertEquals(activity.getString(R.string.protected_folder), message(Device.topDialog()));
        assertTrue(new File(dcim, "Video").isDirectory());
    }

    @Test
    public void deleteAsksWithTheCountOnlyWhenTheFolderHasFiles() throws Exception {
        // Empty is made before launch so that it appears in the grid; it holds no files.
        new File(dcim, "Empty").mkdirs();
        MainActivity activity = startOnPhone();
        // photo.jpg plus the .conf made on first start gives Family the two files the question
        // counts.
        new File(dcim, "Family/photo.jpg").createNewFile();

        Device.longPressAndClick(activity, "Family", R.id.delete);
        AlertDialog ask = (AlertDialog) Device.topDialog();
        assertEquals("Delete the folder with its 2 files?", message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(new File(dcim, "Family").exists());
        assertFalse(Device.grid(activity).contains("Family"));

        Device.longPressAndClick(activity, "Empty", R.id.delete);
        // A folder with no files is deleted at once, without asking.
        assertFalse(new File(dcim, "Empty").exists());
        assertEquals("Empty deleted", ShadowToast.getTextOfLatestToast());

        // Delete on Video is refused with the protected-folder message.
        Device.longPressAndClick(activity, "Video", R.id.delete);
        assertEquals(activity.getString(R.string.protected_folder), message(Device.topDialog()));
        assertTrue(new File(dcim, "Video").isDirectory());
    }

    @Test
    public void languageRestartsTheAppInItAndIsKept() throws Exception {
        MainActivity activity = startOnPhone();
        activity.onSetting(null);
        // Settings item 0 opens the language list, whose item 1 then picks another language.
        shadowOf((AlertDialog) Device.topDialog()).clickOnItem(0);
        Device.idle();
        shadowOf((AlertDialog) Device.topDialog()).clickOnItem(1);
        Device.idle();
        // Choosing a language finishes the activity and starts it again; the new instance is built
        // here from that restart intent.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        ActivityController<MainActivity> russian = ActivityController.of(new MainActivity(), restart).setup();
        Device.idle();
        // The settings label now shows in the chosen language.
        assertTrue(Device.texts(russian.get().getWindow().getDecorView()).contains("Настройки"));

        // After a full restart the language is kept, the store chooser is not asked again, and the
        // grid still has the demo folders.
        MainActivity restarted = Device.restart(russian).get();
        assertNull(Device.topDialog());
        assertTrue(Device.texts(restarted.getWindow().getDecorView()).contains("Настройки"));
        assertTrue(Device.grid(restarted).contains("Notebook"));
    }

    @Test
    public void faqAndAboutOpenFromSettings() throws Exception {
        MainActivity activity = startOnPhone();
        activity.onSetting(null);
        // Item 1 opens the FAQ text; item 2 below opens the About dialog.
        shadowOf((AlertDialog) Device.topDialog()).clickOnItem(1);
        Device.idle();
        assertTrue(Device.texts(Device.topDialog().getWindow().getDecorView()).contains(activity.getString(R.string.faq_text)));

        activity.onSetting(null);
        shadowOf((AlertDialog) Device.topDialog()).clickOnItem(2);
        Device.idle();
        Dialog about = Device.topDialog();
        about.findViewById(R.id.site_url).performClick();
        // The site link opens as a view intent; share then sends the app's store page link as
        // text.
        assertEquals(Uri.parse("http://example.com"), shadowOf(activity).getNextStartedActivity().getData());
        about.findViewById(R.id.share_app).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=brameza.cameraapp", share.getStringExtra(Intent.EXTRA_TEXT));

        about.findViewById(R.id.rate_app).performClick();
        // The rate button first tries a market link.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // Without a store the market link is not handled, and the web page opens instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities makes starts of unresolvable intents fail, and a browser is registered
        // for the web link only, so the market link fails and the rate button falls back.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=brameza.cameraapp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        about.findViewById(R.id.rate_app).performClick();
        // The second tap opens the web page instead.
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void galleryOpensTheImagesAndExitFinishes() throws Exception {
        MainActivity activity = startOnPhone();
        activity.onGallery(null);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        // The gallery opens the internal images content collection.
        assertEquals(Uri.parse("content://media/internal/images/media"), gallery.getData());
        activity.inTrai(null);
        // Calling inTrai finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartKeepsTheStoreWithoutAsking() throws Exception {
        startOnPhone();
        MainActivity restarted = Device.restart(controller).get();
        // The chosen store is kept across restarts, so no chooser appears.
        assertNull(Device.topDialog());
        assertEquals("Notebook", Device.grid(restarted).get(0));
        // No Camera folder exists here, so Notebook is first; the six demo folders and Create
        // folder make 7 tiles.
        assertEquals(7, restarted.gridFolders.getAdapter().getCount());
    }
}
