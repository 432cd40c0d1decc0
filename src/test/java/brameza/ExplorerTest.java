/*
 * Drives the folder picker as a user would. setUp seeds phone storage, launches the app with
 * permissions allowed and picks the phone store, and the static helpers open the picker from a
 * grid tile, read its list and tap its entries. The picker's result reaches the app through
 * Device.deliverNewIntent, after which each test checks the files on disk, the grid and the latest
 * toast.
 */
package brameza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmebex.explorer.activity.ExplorerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brameza.cameraapp.R;

/**
 * Moving a folder through the explorer on phone storage, and the explorer's own new folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
    private File storage;
    private File dcim;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        dcim = new File(storage, Environment.DIRECTORY_DCIM);
        // Pictures gives the storage root a second visible entry, while .thumbnails is hidden and
        // must stay out of the picker's list, as the first test checks.
        new File(storage, "Pictures").mkdirs();
        new File(storage, ".thumbnails").mkdirs();
        main = Device.launchAllowed();
        // The store chooser opens once the permissions are allowed; choosing the phone makes the
        // grid show the folders under DCIM.
        Device.topDialog().findViewById(R.id.phone_store).performClick();
        Device.idle();
    }

    /**
     * Long-presses the folder, taps Move and returns the explorer that opens.
     */
    static ExplorerActivity openExplorer(MainActivity activity, String name) {
        Device.longPressAndClick(activity, name, R.id.move);
        // Robolectric only records the intent the app started, so the picker is built and set up
        // from that intent here.
        return startExplorer(shadowOf(activity).getNextStartedActivity());
    }

    static ExplorerActivity startExplorer(Intent intent) {
        // Fails early when the Move button started something other than the picker.
        assertEquals(ExplorerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ExplorerActivity.class, intent).setup().get();
    }

    static List<String> shown(ExplorerActivity explorer) {
        ListView list = explorer.findViewById(R.id.explorer_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter holds plain folder names, in the order FileTree sorted them.
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    static void open(ExplorerActivity explorer, String name) {
        ListView list = explorer.findViewById(R.id.explorer_list);
        int position = shown(explorer).indexOf(name);
        list.performItemClick(null, position, position);
    }

    @Test
    public void moveTakesTheFolderWithItsFilesAndTheGridKeepsIt() throws Exception {
        // Notebook is a demo folder made on first start, so the file can be created in it
        // directly.
        new File(dcim, "Notebook/note.jpg").createNewFile();
        ExplorerActivity explorer = openExplorer(main.get(), "Notebook");
        assertEquals("Notebook", explorer.getTitle().toString());
        assertEquals(storage.getPath(), ((TextView) explorer.findViewById(R.id.explorer_path)).getText().toString());
        // Only DCIM and Pictures: .thumbnails is hidden and left out.
        assertEquals(List.of("DCIM", "Pictures"), shown(explorer));
        open(explorer, "DCIM");
        assertTrue(shown(explorer).contains("Notebook"));
        // Back from DCIM goes up to the storage root instead of closing the picker.
        explorer.onBackPressed();
        assertFalse(explorer.isFinishing());
        open(explorer, "Pictures");

        explorer.findViewById(R.id.explorer_move_here).performClick();
        Device.idle();
        assertTrue(explorer.isFinishing());
        // The app starts MainActivity in answer to the broadcast, and the running instance
        // receives that intent here.
        Device.deliverNewIntent(main);

        // The file travelled with the folder and the source is gone, yet the grid still lists
        // Notebook.
        assertTrue(new File(storage, "Pictures/Notebook/note.jpg").isFile());
        assertFalse(new File(dcim, "Notebook").exists());
        assertTrue(Device.grid(main.get()).contains("Notebook"));
        assertEquals("The folder was moved", ShadowToast.getTextOfLatestToast());
        Device.tap(main.get(), "Notebook");
        Device.topDialog().findViewById(R.id.video).performClick();
        // A video capture now lands in the folder's new place under Pictures, not in DCIM.
        assertEquals(List.of("mp4"), MainActivityTest.captures(new File(storage, "Pictures/Notebook")));

        // The moved folder is kept in the database: renamed there too, and listed after a restart.
        Device.longPressAndClick(main.get(), "Notebook", R.id.rename);
        Device.answerNameDialog("Notes");
        // The renamed folder is found under Pictures, where the move left it.
        assertTrue(new File(storage, "Pictures/Notes/note.jpg").isFile());
        assertTrue(Device.grid(Device.restart(main).get()).contains("Notes"));
    }

    @Test
    public void aMoveThatCannotCopyAFileKeepsTheFolder() throws Exception {
        new File(dcim, "Notebook/note.jpg").createNewFile();
        // A plain file named Notebook occupies the target path, so the folder cannot be made there
        // and copying note.jpg into it fails.
        new File(storage, "Pictures/Notebook").createNewFile();
        ExplorerActivity explorer = openExplorer(main.get(), "Notebook");
        open(explorer, "Pictures");
        explorer.findViewById(R.id.explorer_move_here).performClick();
        Device.idle();
        Device.deliverNewIntent(main);

        // The source keeps its file and the success toast is not shown.
        assertTrue(new File(dcim, "Notebook/note.jpg").isFile());
        assertNotEquals("The folder was moved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFolderIsMadeInTheFolderShownAndTheExplorerReopensThere() throws Exception {
        // The tile used to open the picker plays no part in the new folder; only the folder shown
        // when confirming matters.
        ExplorerActivity explorer = openExplorer(main.get(), "Work");
        open(explorer, "Pictures");
        explorer.findViewById(R.id.explorer_new_folder).performClick();
        AlertDialog dialog = (AlertDialog) Device.topDialog();
        Device.find(dialog.getWindow().getDecorView(), EditText.class).setText("Trips");
        // Confirming sends the createFolder result for Pictures and closes the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        Device.deliverNewIntent(main);

        assertTrue(new File(storage, "Pictures/Trips").isDirectory());
        // After making the folder the app opens the picker again at Pictures, where Trips is the
        // only sub-folder.
        ExplorerActivity reopened = startExplorer(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(new File(storage, "Pictures").getPath(),
                ((TextView) reopened.findViewById(R.id.explorer_path)).getText().toString());
        assertEquals(List.of("Trips"), shown(reopened));
        // Back climbs to the storage root even though this picker started at Pictures, and a
        // second Back at the root closes it.
        reopened.onBackPressed();
        assertEquals(List.of("DCIM", "Pictures"), shown(reopened));
        reopened.onBackPressed();
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void aFolderThatCannotBeWrittenGivesThePermissionError() throws Exception {
        ExplorerActivity explorer = openExplorer(main.get(), "Hobby");
        open(explorer, "Pictures");
        // Pictures is removed after it is shown, so the picker reports the shown folder as not
        // writable.
        new File(storage, "Pictures").delete();
        explorer.findViewById(R.id.explorer_move_here).performClick();
        Device.idle();

        // The permission error is shown and Hobby stays in DCIM.
        assertEquals(main.get().getString(R.string.error_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dcim, "Hobby").isDirectory());
    }
}
