/*
 * Single parts checked one at a time under Robolectric, without launching the app: the folder
 * popup, the application singleton, intent flags, log tags, the scroll view's measuring, the
 * folder tree, the stored preferences and the folder database. Where a part's code is not shown
 * here, each assertion is the behaviour the test expects of it. The database check uses the
 * instance from DataBase.getDataBaseInstance and closes it at the end.
 */
package brameza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renmebex.explorer.activity.ExplorerActivity;
import com.renmebex.explorer.filetree.FileTree;
import com.renmebex.explorer.framework.common.utils.IntentUtils;
import com.renmebex.explorer.framework.common.utils.LogUtils;
import com.renmebex.explorer.framework.common.widget.WrapScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brameza.cameraapp.R;
import brameza.dataBase.DataBase;
import brameza.dialogViews.CustomContextMenu;
import brameza.manager.PreferencesManager;

/**
 * The parts that callers use, each by the rule its code and comments give.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void customContextMenuShowsTheFolderMenu() {
        // setup takes the activity through create, start and resume, so the dialog fragment has a
        // live host.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomContextMenu menu = new CustomContextMenu();
        menu.show(activity.getFragmentManager(), "menu");
        // show only queues a fragment transaction, and running it now creates the dialog, so
        // getDialog below is not null.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(menu.getDialog().isShowing());
        // Finding the move button shows that the folder menu's layout was the one inflated.
        assertNotNull(menu.getDialog().findViewById(R.id.move));
    }

    @Test
    public void cameraApplicationIsTheRunningApplication() {
        // getInstance must hand back the very application object that Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), CameraApplication.getInstance());
    }

    @Test
    public void intentsFromOutsideAnActivityGetANewTask() {
        Intent fromApplication = new Intent();
        // From a context that is not an activity, the start needs FLAG_ACTIVITY_NEW_TASK, and it
        // must be the only flag set.
        IntentUtils.wrapIntentForStartActivity(RuntimeEnvironment.getApplication(), fromApplication);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fromApplication.getFlags());
        Intent fromActivity = new Intent();
        IntentUtils.wrapIntentForStartActivity(Robolectric.buildActivity(Activity.class).get(), fromActivity);
        // An activity context and a null context both leave the flags at 0.
        IntentUtils.wrapIntentForStartActivity(null, fromActivity);
        assertEquals(0, fromActivity.getFlags());
    }

    @Test
    public void logUtilsTagsWithTheClassNameOrTheGivenTag() {
        LogUtils.e(ExplorerActivity.class, "by class");
        LogUtils.d("Explorer", "by tag");
        // Logging by class uses the class's simple name as the tag, so the tag is ExplorerActivity
        // and not the full package name.
        assertEquals("by class", ShadowLog.getLogsForTag("ExplorerActivity").get(0).msg);
        assertEquals("by tag", ShadowLog.getLogsForTag("Explorer").get(0).msg);
    }

    @Test
    public void wrapScrollViewShrinksToItsChildButNeverGrows() {
        WrapScrollView scroll = new WrapScrollView(RuntimeEnvironment.getApplication());
        scroll.setPadding(0, 16, 0, 16);
        LinearLayout child = new LinearLayout(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        child.addView(content, new LinearLayout.LayoutParams(100, 300));
        scroll.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        int width = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST);
        // Worked height: 300 of content plus 16 top and 16 bottom padding gives 332, under the 800
        // limit. The width is the child's 100 because there is no side padding.
        scroll.measure(width, MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
        assertEquals(332, scroll.getMeasuredHeight());
        assertEquals(100, scroll.getMeasuredWidth());

        // With 1000 of content, 1032 is wanted, but the AT_MOST spec caps the height at 800.
        content.getLayoutParams().height = 1000;
        scroll.measure(width, MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
        assertEquals(800, scroll.getMeasuredHeight());
        // An EXACTLY spec wins over the content, so the width becomes 500 though the child is 100
        // wide.
        scroll.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        assertEquals(500, scroll.getMeasuredWidth());
    }

    @Test
    public void fileTreeListsVisibleFoldersByNameAndStopsAtItsRoot() throws Exception {
        File root = RuntimeEnvironment.getTempDirectory().create("tree").toFile();
        // beta/inner is a grandchild and file.jpg is a file, so only Alpha and beta should be
        // listed. .hidden is left out as hidden because of its leading dot.
        for (String name : new String[]{"beta", "Alpha", ".hidden", "beta/inner"}) {
            new File(root, name).mkdirs();
        }
        new File(root, "file.jpg").createNewFile();
        FileTree tree = new FileTree(root.getPath());
        List<String> names = new ArrayList<>();
        for (File folder : tree.listFolders(root.getPath())) {
            names.add(folder.getName());
        }
        // Alpha sorts before beta by name, and compareToIgnoreCase keeps that order whatever the
        // case.
        assertEquals(Arrays.asList("Alpha", "beta"), names);
        assertEquals(root.getPath(), tree.getParent(new File(root, "beta").getPath()));
        // The root itself has no parent within the tree.
        assertNull(tree.getParent(root.getPath()));
        // The root's own parent lies outside the tree, because its path does not start with the
        // root plus a separator.
        assertNull(tree.getParent(root.getParent()));
        // A sibling such as the root name with an x appended shares the root's text prefix. The
        // separator in getParent's check keeps it out.
        assertNull(tree.getParent(root.getPath() + "x"));
    }

    @Test
    public void preferencesStartOnPhoneWithoutALanguage() {
        PreferencesManager preferences = new PreferencesManager(
                RuntimeEnvironment.getApplication().getSharedPreferences("test", 0));
        // A fresh preferences file gives the phone store, init 0 and no language.
        assertEquals("local", preferences.getStore());
        assertEquals(0, (int) preferences.getInit());
        assertNull(preferences.getLang());
        // The value is written through commit on what saveStore returns and then read back.
        preferences.saveStore("card").commit();
        assertEquals("card", preferences.getStore());
    }

    @Test
    public void databaseKeepsEachStorageApartAndPathsUnique() {
        DataBase dataBase = DataBase.getDataBaseInstance(RuntimeEnvironment.getApplication());
        // A new row gets a positive id, and the same name under the same parent is refused with
        // -1.
        assertTrue(dataBase.addFolder("Work", "/sdcard/Pictures") > 0);
        assertEquals(-1, dataBase.addFolder("Work", "/sdcard/Pictures"));
        dataBase.addFolder("Art", "/sdcard/Pictures");
        // A document folder is kept apart from the phone's folders, so it counts only in
        // getAllFoldersExternal.
        dataBase.addDocumentFolder("Trip", "/tree/ABCD-1234:/document/ABCD-1234:DCIM");

        Cursor internal = dataBase.getAllFoldersInternal();
        // Only Work and Art, the two phone folders, are counted, with Work first.
        assertEquals(2, internal.getCount());
        internal.moveToFirst();
        assertEquals("Work", internal.getString(internal.getColumnIndex(DataBase.COLUMN_FOLDER_NAME)));
        // The stored path is the parent path joined to the name with a slash.
        assertEquals("/sdcard/Pictures/Work", internal.getString(internal.getColumnIndex(DataBase.COLUMN_FOLDER_PATH)));
        int workId = internal.getInt(internal.getColumnIndex(DataBase.COLUMN_ID));
        internal.close();
        assertEquals(1, dataBase.getAllFoldersExternal().getCount());

        // Renaming by id also moves the stored path to /sdcard/Pictures/Office.
        dataBase.updateFolder("Office", "/sdcard/Pictures", workId);
        assertEquals(1, dataBase.getFolderByPath("/sdcard/Pictures/Office").getCount());
        // Deleting by path leaves only Art among the phone folders.
        dataBase.deleteFolder("/sdcard/Pictures/Office");
        assertEquals(1, dataBase.getAllFoldersInternal().getCount());
        dataBase.close();
    }
}
