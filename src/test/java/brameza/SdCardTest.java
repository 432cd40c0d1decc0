/*
 * End-to-end checks of the app on the removable volume, driven through Device the way a user would
 * act. Each case inserts the card, launches the app with its permissions allowed, then answers the
 * first-start dialog, the tree picker, the grid, its long-press popup and the explorer. Results
 * are checked both on the card's own files under DCIM and in the grid's tile names. Moves copy in
 * the background, so those cases poll the main looper with idleUntil until the files change or the
 * progress dialog hides.
 */
package brameza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;

import com.renmebex.explorer.activity.ExplorerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import brameza.cameraapp.R;
import brameza.manager.AppFileManager;

/**
 * The card jobs, on the removable volume reached through the tree URI that the user grants.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
    /**
     * The card's directory, where insertCard serves the volume.
     */
    private File card;
    /**
     * The DCIM directory on the card, where the app's card folders are expected to appear.
     */
    private File dcim;
    /**
     * The running MainActivity, needed again for restart and for delivering new intents.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // The card goes in before the launch, so the app finds a removable volume from its first
        // start.
        card = Device.insertCard();
        dcim = new File(card, "DCIM");
        main = Device.launchAllowed();
    }

    /**
     * First start: the user picks the card, allows access and picks the card's root in the picker.
     */
    private MainActivity startOnCard() {
        // In the first-start dialog, card_store picks the card, and idle lets the dialog that
        // follows open before its storage_ok button is clicked.
        Device.topDialog().findViewById(R.id.card_store).performClick();
        Device.idle();
        Device.topDialog().findViewById(R.id.storage_ok).performClick();
        // Picking the card's root tree gives the app access to the whole volume.
        Device.pickTree(main.get(), Device.CARD_ROOT_TREE);
        return main.get();
    }

    @Test
    public void choosingTheCardAtFirstStartAsksForItsRootAndMakesTheDemoFolders() {
        Device.topDialog().findViewById(R.id.card_store).performClick();
        Device.idle();
        Device.topDialog().findViewById(R.id.storage_ok).performClick();
        // A sub-tree is picked first. The second pickTree throws unless the app opens the picker
        // again, so passing proves the app insists on the root.
        Device.pickTree(main.get(), Uri.parse(Device.CARD_ROOT_TREE + "DCIM"));
        Device.pickTree(main.get(), Device.CARD_ROOT_TREE);

        // Each demo folder is made with a .conf file inside it.
        for (String name : new String[]{"Notebook", "Selfie", "Family", "Work", "Hobby", "Video"}) {
            assertTrue(name, new File(dcim, name + "/.conf").isFile());
        }
        // The grid lists the folders in this order, with the Create folder tile last.
        assertEquals(Arrays.asList("Notebook", "Work", "Selfie", "Video", "Family", "Hobby", "Create folder"),
                Device.grid(main.get()));
    }

    @Test
    public void restartOnTheCardKeepsItsAccess() throws Exception {
        startOnCard();
        MainActivity restarted = Device.restart(main).get();
        // No dialog shows after the restart, even though launch clears the static state, so the
        // store choice and the card access were kept.
        assertNull(Device.topDialog());
        assertEquals("Notebook", Device.grid(restarted).get(0));
    }

    @Test
    public void createRenameAndDeleteOnTheCard() {
        MainActivity activity = startOnCard();
        // The Create folder tile asks for a name and makes the folder under DCIM.
        Device.tap(activity, "Create folder");
        Device.answerNameDialog("Trip");
        assertTrue(new File(dcim, "Trip").isDirectory());
        assertTrue(Device.grid(activity).contains("Trip"));

        // Renaming moves the whole folder, so its .conf comes along under the new name.
        Device.longPressAndClick(activity, "Work", R.id.rename);
        Device.answerNameDialog("Office");
        assertFalse(new File(dcim, "Work").exists());
        assertTrue(new File(dcim, "Office/.conf").isFile());
        assertTrue(Device.grid(activity).contains("Office"));

        // Delete asks first, and the folder goes only after the dialog's positive button.
        Device.longPressAndClick(activity, "Family", R.id.delete);
        ((AlertDialog) Device.topDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(new File(dcim, "Family").exists());
        assertFalse(Device.grid(activity).contains("Family"));
    }

    @Test
    public void captureGoesToANewDocumentAndTheModeIsRememberedUntilReset() throws Exception {
        MainActivity activity = startOnCard();
        Device.tap(activity, "Notebook");
        Dialog popup = Device.topDialog();
        // The popup shows the folder's path relative to the card root.
        assertEquals("DCIM/Notebook", ((android.widget.TextView) popup.findViewById(R.id.folder_path)).getText().toString());
        ((CheckBox) popup.findViewById(R.id.checkPhoto)).setChecked(true);
        // Remember, with photo checked, starts the capture at once and stores the mode.
        popup.findViewById(R.id.remember).performClick();
        Uri output = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a new document under the granted tree, not a file path.
        assertTrue(output.toString().startsWith(Device.CARD_ROOT_TREE + "/document/"));
        assertEquals(Arrays.asList("jpg"), MainActivityTest.captures(new File(dcim, "Notebook")));
        // .conf holds the remembered mode as the text photo.
        assertEquals("photo", new String(Files.readAllBytes(new File(dcim, "Notebook/.conf").toPath())));

        Device.tap(activity, "Notebook");
        // With a mode remembered, a tap skips the popup and goes straight to the image camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        Device.longPressAndClick(activity, "Notebook", R.id.reset);
        // Reset empties .conf, so the next tap shows the popup again.
        assertEquals(0, new File(dcim, "Notebook/.conf").length());

        Device.tap(activity, "Notebook");
        Device.topDialog().findViewById(R.id.video).performClick();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Each capture made a file before its camera opened: two photos from the two photo taps,
        // and one video.
        assertEquals(Arrays.asList("jpg", "jpg", "mp4"), MainActivityTest.captures(new File(dcim, "Notebook")));

        // A folder removed from the card behind the app's back: reset leaves the card alone.
        new File(dcim, "Hobby/.conf").delete();
        // This delete works only because .conf went first, as File.delete removes empty
        // directories only.
        new File(dcim, "Hobby").delete();
        Device.longPressAndClick(activity, "Hobby", R.id.reset);
        // Reset must not make the missing folder again.
        assertFalse(new File(dcim, "Hobby").exists());
    }

    @Test
    public void moveIntoAnotherCardFolderCopiesInTheBackground() throws Exception {
        MainActivity activity = startOnCard();
        // A file inside the folder shows that its contents travel with the move.
        new File(dcim, "Notebook/note.jpg").createNewFile();
        ExplorerActivity explorer = ExplorerTest.openExplorer(activity, "Notebook");
        // The explorer is handed the card's directory as the place to browse.
        assertEquals(card.getPath(), explorer.getIntent().getStringExtra("sdCardPath"));
        // The explorer is walked from the card root down to DCIM/Work, the target.
        ExplorerTest.open(explorer, "DCIM");
        ExplorerTest.open(explorer, "Work");
        explorer.findViewById(R.id.explorer_move_here).performClick();
        Device.idle();
        // Move here starts MainActivity, and deliverNewIntent hands that intent to the running
        // instance, which starts the copy.
        Device.deliverNewIntent(main);

        // The copy runs off the main thread, so the test waits until the source folder is gone.
        Device.idleUntil(() -> !new File(dcim, "Notebook").exists());
        assertTrue(new File(dcim, "Work/Notebook/note.jpg").isFile());
        assertTrue(new File(dcim, "Work/Notebook/.conf").isFile());
        assertEquals("The folder was moved", ShadowToast.getTextOfLatestToast());
        // The moved folder keeps its tile under the same name.
        assertTrue(Device.grid(activity).contains("Notebook"));
    }

    @Test
    public void aMoveThatCannotCopyKeepsTheCardFolder() throws Exception {
        MainActivity activity = startOnCard();
        new File(dcim, "Notebook/note.jpg").createNewFile();
        // A plain file named Notebook inside Work takes the target name, so the folder cannot be
        // made there.
        new File(dcim, "Work/Notebook").createNewFile();
        ExplorerActivity explorer = ExplorerTest.openExplorer(activity, "Notebook");
        ExplorerTest.open(explorer, "DCIM");
        ExplorerTest.open(explorer, "Work");
        explorer.findViewById(R.id.explorer_move_here).performClick();
        Device.idle();
        Device.deliverNewIntent(main);

        // The latest dialog right after delivery is taken as the move's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        Device.idleUntil(() -> !progress.isShowing());
        // A failed copy leaves the source and its file in place and shows no success toast.
        assertTrue(new File(dcim, "Notebook/note.jpg").isFile());
        assertNotEquals("The folder was moved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A card that takes raw writes, used by its path: rename and delete act on the chosen folder.
     */
    @Test
    public void rawCardPathRenamesAndDeletesTheChosenFolder() {
        // Phone storage is chosen to close the first-start dialog, and the card is then switched
        // on by hand.
        Device.topDialog().findViewById(R.id.phone_store).performClick();
        Device.idle();
        new File(dcim, "Work").mkdirs();
        new File(dcim, "Trip").mkdirs();
        // The card is set up through AppFileManager's static path and flag rather than a picked
        // tree, and updateAdapter reloads the grid from that path.
        AppFileManager.setSdPath(dcim.getPath());
        AppFileManager.setUseSdCard(true);
        MainActivity activity = main.get();
        activity.updateAdapter();

        Device.longPressAndClick(activity, "Work", R.id.rename);
        Device.answerNameDialog("Office");
        // No confirmation is clicked here, yet Trip is gone, unlike the delete on a granted tree.
        Device.longPressAndClick(activity, "Trip", R.id.delete);
        // After the rename and the delete, Office is the only entry left in DCIM.
        assertEquals(Arrays.asList("Office"), Arrays.asList(dcim.list()));
        assertEquals(Arrays.asList("Office", "Create folder"), Device.grid(activity));
    }

    @Test
    public void storeButtonsSwitchStorageAndAskForCardAccessOnce() {
        Device.topDialog().findViewById(R.id.phone_store).performClick();
        Device.idle();
        MainActivity activity = main.get();
        // The card button asks for access while the card has none, through the same dialog and
        // picker.
        activity.findViewById(R.id.storeCard).performClick();
        Device.idle();
        Device.topDialog().findViewById(R.id.storage_ok).performClick();
        Device.pickTree(activity, Device.CARD_ROOT_TREE);
        // Switched to this way, the card shows no demo folders, only the Create folder tile,
        // though DCIM is made.
        assertEquals(Arrays.asList("Create folder"), Device.grid(activity));
        assertTrue(dcim.isDirectory());

        activity.findViewById(R.id.storePhone).performClick();
        // Back on the phone, its demo folders show again.
        assertEquals("Notebook", Device.grid(activity).get(0));
        activity.findViewById(R.id.storeCard).performClick();
        Device.idle();
        // A second switch to the card asks for nothing, because the access was kept.
        assertNull(Device.topDialog());
        assertEquals(Arrays.asList("Create folder"), Device.grid(activity));
    }
}
