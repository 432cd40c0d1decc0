package brameza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renmebex.explorer.activity.ExplorerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brameza.cameraapp.R;
import brameza.model.Folder;

/**
 * The card jobs, on the removable volume reached through the tree URI that the user grants.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
    private File card;
    private File dcim;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        card = Device.insertCard();
        dcim = new File(card, "DCIM");
        main = Device.launchAllowed();
    }

    /**
     * First start: the user picks the card, allows access and picks the card's root in the picker.
     */
    private MainActivity startOnCard() {
        Device.topDialog().findViewById(R.id.card_store).performClick();
        Device.idle();
        Device.topDialog().findViewById(R.id.storage_ok).performClick();
        Device.pickTree(main.get(), Device.CARD_ROOT_TREE);
        return main.get();
    }

    private static List<String> grid(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (Folder folder : activity.folders) {
            names.add(folder.getName());
        }
        return names;
    }

    private static void tap(MainActivity activity, String name) {
        int position = grid(activity).indexOf(name);
        activity.gridFolders.performItemClick(null, position, position);
        Device.idle();
    }

    private static void longPressAndClick(MainActivity activity, String name, int button) {
        int position = grid(activity).indexOf(name);
        activity.gridFolders.getOnItemLongClickListener().onItemLongClick(activity.gridFolders, null, position, position);
        Device.idle();
        Device.topDialog().findViewById(button).performClick();
        Device.idle();
    }

    private static void answerNameDialog(String name) {
        AlertDialog dialog = (AlertDialog) Device.topDialog();
        Device.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    @Test
    public void choosingTheCardAtFirstStartAsksForItsRootAndMakesTheDemoFolders() {
        Device.topDialog().findViewById(R.id.card_store).performClick();
        Device.idle();
        Device.topDialog().findViewById(R.id.storage_ok).performClick();
        Device.pickTree(main.get(), Uri.parse(Device.CARD_ROOT_TREE + "DCIM"));
        Device.pickTree(main.get(), Device.CARD_ROOT_TREE);

        for (String name : new String[]{"Notebook", "Selfie", "Family", "Work", "Hobby", "Video"}) {
            assertTrue(name, new File(dcim, name + "/.conf").isFile());
        }
        assertEquals(Arrays.asList("Notebook", "Work", "Selfie", "Video", "Family", "Hobby", "Create folder"),
                grid(main.get()));
    }

    @Test
    public void restartOnTheCardKeepsItsAccess() throws Exception {
        startOnCard();
        MainActivity restarted = Device.restart(main).get();
        assertNull(Device.topDialog());
        assertEquals("Notebook", grid(restarted).get(0));
    }
}
