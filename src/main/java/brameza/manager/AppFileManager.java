/*
 * Manages the camera app's media folders on either primary external storage or a removable card,
 * choosing the backend from stored preferences: plain java.io paths when SD_PATH is set or the
 * card is not in use, or DocumentFile trees from the storage access framework when the card is
 * used through SD_DOCUMENT_FILE. The private constructor, reached only through getInstance, fixes
 * STORAGE_PATH and runs initStoragePath, which sets the static useSdCard flag and either SD_PATH
 * or SD_DOCUMENT_FILE. Most public operations (listing, creating, renaming, deleting, counting,
 * and reading or writing a folder's .conf mode file) then branch on useSdCard and on whether
 * SD_PATH is null. Folder listings merge directories found on disk with folder records from
 * DataBase, delete records whose folder is gone, and place a fixed set of named folders before the
 * rest. Rename, move and delete also update the matching DataBase record so later listings agree
 * with storage.
 */
package brameza.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import brameza.MainActivity;
import brameza.cameraapp.R;
import brameza.dataBase.DataBase;
import brameza.model.Folder;
import brameza.utils.CopyFileAsyncTask;
import brameza.utils.ExternalStorage;
import brameza.utils.OnTaskCompleted;

/**
 * class responsible for create directories and files. Works on both local and SD Card. Based on saved preferences from settings.
 */
public class AppFileManager {

    /**
     * Directory name that both listings put in the first slot, together with the localized camera
     * folder name; the path-based listing also resolves it under STORAGE_PATH when
     * isConflictRootFolder is set.
     */
    public static final String CAMERA = "Camera";

    /**
     * Directory name compared with each listed folder name; together with MEDIA100 it forms the
     * condition for setting isConflictRootFolder.
     */
    public static final String ANDRO100 = "100ANDRO";

    public static final String MEDIA100 = "100MEDIA";
    /**
     * Process-wide singleton; the Context and PreferencesManager from the first getInstance call
     * are the ones kept.
     */
    private static AppFileManager appFileManagerInstance;
    /**
     * Static, so every caller sees the backend chosen by the last initStoragePath or setUseSdCard
     * call; true routes operations to the card, false to STORAGE_PATH.
     */
    private static boolean useSdCard;
    /**
     * Root of the storage access framework tree built from the stored tree URI; when useSdCard is
     * true and SD_PATH is null, card operations resolve documents below this tree.
     */
    private static DocumentFile SD_DOCUMENT_FILE;
    /**
     * The DCIM directory inside SD_DOCUMENT_FILE, found or created by getAllDirectories and
     * createDocumentDemoFolders; many document operations dereference it directly, so it must be
     * set before they run.
     */
    private static DocumentFile SD_DOCUMENT_DCIM;
    /**
     * Prefix removed from non-emulated absolute paths before they become document URI paths in
     * delete, rename, create and move; it is set only through setTestSDCardName.
     */
    private static String testSDCardName;

    /**
     * Direct file path of the card's DCIM folder; set only when no tree URI is stored, and a
     * non-null value selects the java.io branch for card operations.
     */
    private static String SD_PATH;

    /**
     * DCIM directory of primary external storage with a trailing slash; recomputed each time an
     * instance is constructed.
     */
    private static String STORAGE_PATH;
    /**
     * Used for string resources, the permission dialog and content resolver access, and held for
     * as long as the singleton lives.
     */
    private Context context;
    private PreferencesManager preferencesManager;
    private DataBase dataBase;
    /**
     * Database folder records whose folder still exists, copied from unSortedDataBaseFolderTmp
     * during a listing.
     */
    ArrayList<Folder> unSortedDataBaseFolder = new ArrayList<>();
    ArrayList<Folder> unSortedDataBaseFolderTmp = new ArrayList<>();
    /**
     * TreeMap keyed 0 to 6 so the named folders come out in that fixed order; a second folder
     * mapping to the same key replaces the first.
     */
    Map<Integer, Folder> sortedFoldersMap = new TreeMap<>();
    /**
     * Integer keys keep insertion order in the TreeMap: disk directories first, then surviving
     * database records.
     */
    final Map<Integer, Folder> unSortedTmpFolderMap = new TreeMap<>();
    /**
     * Both listing methods clear and refill these collections and return this same LinkedList, so
     * a later listing changes a list a caller may still hold.
     */
    LinkedList<Folder> returnedSortedFolders = new LinkedList<>();
    ArrayList<Folder> finalUnsortedSortedFolders = new ArrayList<>();

    /**
     * Once set to true it stays true across later listings, since neither listing method resets
     * it.
     */
    private boolean isConflictRootFolder;


    /**
     * STORAGE_PATH is assigned before initStoragePath runs; initStoragePath may show a Dialog, so
     * the Context given here should be one that can display a dialog window.
     */
    private AppFileManager(Context context, PreferencesManager preferencesManager) {
        this.context = context;
        this.preferencesManager = preferencesManager;
        dataBase = DataBase.getDataBaseInstance(context);
        STORAGE_PATH = getDefaultStoragePath() + "/";
        initStoragePath();
    }

    /**
     * Lazily creates the single instance on the first call; the arguments of every later call are
     * ignored and the existing instance is returned.
     */
    public static AppFileManager getInstance(Context context, PreferencesManager preferencesManager) {
        if (appFileManagerInstance == null) {
            appFileManagerInstance = new AppFileManager(context, preferencesManager);
        }
        return appFileManagerInstance;
    }

    /**
     * Picks the card's volume name from the mounts reported by ExternalStorage: with exactly one
     * mount it uses that one, with several it returns the first in HashSet iteration order whose
     * name differs from the primary storage directory name, otherwise it falls back to the primary
     * storage name. For example, a single mount "/mnt/media_rw/ABCD-1234" yields "ABCD-1234".
     */
    public String getSdFolderName() {
        HashSet<String> paths = ExternalStorage.getExternalMounts();
        if (ExternalStorage.getExternalMounts().size() == 1) {
            return cutPathSdName(paths.iterator().next());
        } else {
            for (String e : paths) {
                if (!cutPathSdName(e).equals(Environment.getExternalStorageDirectory().getName()))
                    return cutPathSdName(e);
            }
        }
        return Environment.getExternalStorageDirectory().getName();
    }

    /**
     * Same selection as getSdFolderName; only the final fallback differs, returning the primary
     * storage's absolute path instead of its directory name.
     */
    public String getSdFolderPath() {
        HashSet<String> paths = ExternalStorage.getExternalMounts();
        if (ExternalStorage.getExternalMounts().size() == 1) {
            return cutPathSdName(paths.iterator().next());
        } else {
            for (String e : paths) {
                if (!cutPathSdName(e).equals(Environment.getExternalStorageDirectory().getName()))
                    return cutPathSdName(e);
            }
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Removes the media_rw mount prefix so the remainder can be appended to /storage/; paths
     * without that prefix pass through unchanged.
     */
    private String cutPathSdName(String path) {
        return path.replace("/mnt/media_rw/", "");
    }

    /**
     * Availability rests solely on getSdFolderName returning a non-null name.
     */
    public boolean isSdCardAvailable() {
        if (getSdFolderName() != null)
            return true;
        else
            return false;
    }

    /**
     * Primary storage DCIM path without a trailing slash; the constructor adds the slash when
     * storing it.
     */
    private String getDefaultStoragePath() {
        return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM;
    }

    /**
     * Probes direct write access to /storage/<card>/DCIM: when DCIM is missing the result is
     * whether mkdirs creates it; when it exists, a throwaway CameraNtest directory is created and
     * the result is whether it could be deleted again. If CameraNtest already exists, mkdirs
     * returns false and so does this method.
     */
    public boolean isSdRooted() {
        if (isSdCardAvailable()) {
            File file = new File("/storage/" + getSdFolderName() + "/", Environment.DIRECTORY_DCIM);
            if (!file.exists()) {
                return file.mkdirs();
            } else {
                File test = new File("/storage/" + getSdFolderName() + "/" + Environment.DIRECTORY_DCIM + "/", "CameraNtest");
                if (test.mkdirs()) {
                    return test.delete();
                }
            }
        }
        return false;
    }

    /**
     * A null tree selects direct path mode by setting SD_PATH, a non-null tree selects document
     * mode by setting SD_DOCUMENT_FILE; neither branch clears the other field, so a value set
     * earlier stays in place.
     */
    public void initSdFolderPath(DocumentFile documentFile) {
        if (documentFile == null) {
            SD_PATH = "/storage/" + getSdFolderName() + "/" + Environment.DIRECTORY_DCIM;
        } else {
            SD_DOCUMENT_FILE = documentFile;
        }
    }

    /**
     * Only the store preference "card" leads to the card; any other value selects primary storage.
     * When the card is chosen but canUseSdCard returns false, the permission popup is shown and
     * useSdCard keeps whatever value it had.
     */
    public void initStoragePath() {
        if (preferencesManager.getStore().equals("card")) {
            if (canUseSdCard()) {
                if (preferencesManager.getSdPathUri() == null) {
                    initSdFolderPath(null);
                } else {
                    // A stored tree URI takes precedence over direct path access when both would
                    // work.
                    initSdFolderPath(DocumentFile.fromTreeUri(context, Uri.parse(preferencesManager.getSdPathUri())));
                }
                setUseSdCard(true);
            } else {
                showRootSdCarPopup();
            }
        } else {
            setUseSdCard(false);
        }
    }

    /**
     * Returns the ordered folder list for the active backend, or null when the base directory
     * cannot be listed. In document mode a DCIM child is created when the tree has none and is not
     * itself named DCIM, provided the tree is readable and writable; otherwise the permission
     * popup is shown.
     */
    public LinkedList<Folder> getAllDirectories() {
        if (useSdCard) {
            if (SD_PATH != null) {
                return getAllFoldersFromPath(SD_PATH);
            } else {
                if (SD_DOCUMENT_FILE.findFile("DCIM") == null && !SD_DOCUMENT_FILE.getName().equals("DCIM")) {
                    if (SD_DOCUMENT_FILE.canWrite() && SD_DOCUMENT_FILE.canRead()) {
                        SD_DOCUMENT_FILE.createDirectory("DCIM");
                    } else {
                        showRootSdCarPopup();
                    }
                }
                // SD_DOCUMENT_DCIM is looked up again on every document listing, so later document
                // operations use the folder found here.
                SD_DOCUMENT_DCIM = SD_DOCUMENT_FILE.findFile("DCIM");
                return getAllFoldersFromDocumentFile(SD_DOCUMENT_DCIM);
            }
        } else {
            return getAllFoldersFromPath(STORAGE_PATH);
        }

    }

    /**
     * Builds the list in stages: visible subdirectories of path, then internal folder records from
     * the database whose path still exists, then ordering. Folders named for the camera, notebook,
     * work, selfie, video, family and hobby resources take slots 0 to 6 in that order, and every
     * other folder follows sorted by name ignoring case. For example, the work folder, "beta", the
     * camera folder and "Alpha" come out as camera, work, Alpha, beta.
     */
    private LinkedList<Folder> getAllFoldersFromPath(String path) {
        // The shared collections keep their contents between calls, so all are emptied before any
        // new entry is added.
        unSortedDataBaseFolder.clear();
        unSortedDataBaseFolderTmp.clear();
        sortedFoldersMap.clear();
        unSortedTmpFolderMap.clear();
        returnedSortedFolders.clear();
        finalUnsortedSortedFolders.clear();
        int key = 0;
        File f = new File(path);
        File[] files = f.listFiles();
        // listFiles gives null when path is not a readable directory; the caller then receives
        // null rather than an empty list.
        if (files == null)
            return null;

        for (File file : files) {
            // isHidden skips entries such as .conf-style dot names, so only visible directories
            // are listed.
            if (file.isDirectory() && !file.isHidden()) {
                if (file.getName().equals(ANDRO100)&&file.getName().equals(MEDIA100)) {
                    isConflictRootFolder = true;
                }
                // Folders found on disk carry id 0, which marks them as having no database record
                // behind them.
                Folder folder = new Folder(file.getPath(), file.getName(), 0);
                unSortedTmpFolderMap.put(key, folder);
                key++;
            }
        }
        if (isConflictRootFolder) {
            // The Camera folder is resolved under STORAGE_PATH and created through createFolder,
            // using the localized camera name, when it does not exist.
            File folder = new File(STORAGE_PATH + CAMERA);
            if (!folder.exists()) {
                createFolder(context.getResources().getString(R.string.folder_camera));
            }
            Folder f1 = new Folder(folder.getPath(), folder.getName(), 0);
            // Only the relative order of keys matters here, because every value is later sorted
            // into slots or by name.
            unSortedTmpFolderMap.put(key + 1, f1);
        }
        // Only internal folder records are read in this listing; the document listing reads the
        // external ones instead.
        Cursor cursor = dataBase.getAllFoldersInternal();
        if (cursor.getCount() > 0) {
            // key is reused as the row counter, and the cursor is moved forward once per iteration
            // so each row is read exactly once.
            for (cursor.moveToFirst(), key = 0; key < cursor.getCount(); key++) {
                String stringPath = cursor.getString(cursor.getColumnIndex("folderPath"));
                String stringName = cursor.getString(cursor.getColumnIndex("folderName"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                Folder folder = new Folder(stringPath, stringName, id);
                unSortedDataBaseFolderTmp.add(folder);
                cursor.moveToNext();
            }
            // The database is closed only when rows were read; the cursor itself is closed in both
            // cases.
            dataBase.close();
        }
        cursor.close();
        if (unSortedDataBaseFolderTmp.size() > 0) {
            for (int i = 0; i < unSortedDataBaseFolderTmp.size(); i++) {
                String stringUri = unSortedDataBaseFolderTmp.get(i).getPath();
                File test = new File(stringUri);
                // Records whose directory no longer exists are deleted from the database, so each
                // listing also prunes stale entries.
                if (test.exists()) {
                    unSortedDataBaseFolder.add(unSortedDataBaseFolderTmp.get(i));
                } else {
                    dataBase.delRec(unSortedDataBaseFolderTmp.get(i).getId());
                }
            }
        }
        // Database folders continue numbering from the map size so they are inserted after the
        // disk folders.
        key = unSortedTmpFolderMap.size();
        if (!unSortedDataBaseFolder.isEmpty()) {

            for (int i = 0; i < unSortedDataBaseFolder.size(); i++) {
                unSortedTmpFolderMap.put(key + i, unSortedDataBaseFolder.get(i));
            }
        }
        // A folder present both on disk and as a database record appears twice here; in a named
        // slot the later one replaces the earlier, while unnamed duplicates both reach the sorted
        // tail.
        for (Folder currentFolder : unSortedTmpFolderMap.values()) {
            // Both the localized resource name and the fixed CAMERA name map to slot 0, so
            // whichever is met last occupies it.
            if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_camera)) || currentFolder.getName().equals( CAMERA)) {
                sortedFoldersMap.put(0, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_notebook))) {
                sortedFoldersMap.put(1, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_work))) {
                sortedFoldersMap.put(2, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_selfie))) {
                sortedFoldersMap.put(3, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_video))) {
                sortedFoldersMap.put(4, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_family))) {
                sortedFoldersMap.put(5, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_hobby))) {
                sortedFoldersMap.put(6, currentFolder);
            } else {
                finalUnsortedSortedFolders.add(currentFolder);
            }
        }
        // TreeMap values come out in ascending key order, and unused slots leave no gap in the
        // result.
        returnedSortedFolders.addAll(sortedFoldersMap.values());
        Collections.sort(finalUnsortedSortedFolders, new Comparator<Folder>() {
            @Override
            public int compare(Folder folder1, Folder folder2) {
                return folder1.getName().compareToIgnoreCase(folder2.getName());
            }
        });

        // The returned list is the reused field itself, not a copy.
        returnedSortedFolders.addAll(finalUnsortedSortedFolders);
        return returnedSortedFolders;
    }

    /**
     * Same stages as getAllFoldersFromPath over a DocumentFile tree, with three differences: names
     * starting with a dot count as hidden, each folder's path is its document URI path, and the
     * external database records are checked by rebuilding a document from the stored path through
     * parseDocumentFile.
     */
    private LinkedList<Folder> getAllFoldersFromDocumentFile(DocumentFile documentFile) {
        unSortedDataBaseFolder.clear();
        unSortedDataBaseFolderTmp.clear();
        sortedFoldersMap.clear();
        unSortedTmpFolderMap.clear();
        returnedSortedFolders.clear();
        finalUnsortedSortedFolders.clear();
        // listFiles queries the documents provider; a null result gives a null listing.
        DocumentFile[] fileList = documentFile.listFiles();
        if (fileList == null)
            return null;
        int key = 0;

        for (DocumentFile file : fileList) {
            // indexOf(".") != 0 drops names beginning with a dot, matching what isHidden does in
            // the path-based listing.
            if (file.isDirectory() && file.getName().indexOf(".") != 0) {
                if (file.getName().equals(ANDRO100)&&file.getName().equals(MEDIA100)) {
                    isConflictRootFolder = true;
                }
                // The stored path is a document URI path rather than a file system path, so later
                // operations turn it back into a document through the content URI helpers.
                Folder folder = new Folder(file.getUri().getPath(), file.getName(), 0);
                unSortedTmpFolderMap.put(key, folder);
                key++;
            }
        }
        if (isConflictRootFolder) {
            // The Camera entry is taken from SD_DOCUMENT_DCIM, so that field must already be set
            // when isConflictRootFolder is true.
            DocumentFile folder = SD_DOCUMENT_DCIM.findFile(CAMERA);
            if (!folder.exists()) {
                createDocumentDemoFolders(folder);
            }
            Folder f1 = new Folder(folder.getUri().getPath(), folder.getName(), 0);
            unSortedTmpFolderMap.put(key + 1, f1);
        }
        Cursor cursor = dataBase.getAllFoldersExternal();
        if (cursor.getCount() > 0) {
            for (cursor.moveToFirst(), key = 0; key < cursor.getCount(); key++) {
                String stringPath = cursor.getString(cursor.getColumnIndex("folderPath"));
                String stringName = cursor.getString(cursor.getColumnIndex("folderName"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                Folder folder = new Folder(stringPath, stringName, id);
                unSortedDataBaseFolderTmp.add(folder);
                cursor.moveToNext();
            }
            dataBase.close();
        }
        cursor.close();
        if (unSortedDataBaseFolderTmp.size() > 0) {
            for (int i = 0; i < unSortedDataBaseFolderTmp.size(); i++) {
                String stringUri = unSortedDataBaseFolderTmp.get(i).getPath();
                // Each stored path is placed under the external storage documents authority and
                // reduced back to its URI path, which parseDocumentFile then resolves below
                // SD_DOCUMENT_FILE.
                File file = new File(Uri.parse("content://com.android.externalstorage.documents/" + stringUri).getPath());
                DocumentFile documentFile1 = parseDocumentFile(file);
                // Records that cannot be resolved, or resolve to a document that no longer exists,
                // are deleted from the database.
                if (documentFile1 != null && documentFile1.exists()) {
                    unSortedDataBaseFolder.add(unSortedDataBaseFolderTmp.get(i));
                } else {
                    dataBase.delRec(unSortedDataBaseFolderTmp.get(i).getId());
                }
            }
        }
        key = unSortedTmpFolderMap.size();
        if (!unSortedDataBaseFolder.isEmpty()) {

            for (int i = 0; i < unSortedDataBaseFolder.size(); i++) {
                unSortedTmpFolderMap.put(key + i, unSortedDataBaseFolder.get(i));
            }
        }
        // Slot assignment and the name sort below match the path-based listing exactly.
        for (Folder currentFolder : unSortedTmpFolderMap.values()) {
            if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_camera)) || currentFolder.getName().equals( CAMERA)) {
                sortedFoldersMap.put(0, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_notebook))) {
                sortedFoldersMap.put(1, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_work))) {
                sortedFoldersMap.put(2, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_selfie))) {
                sortedFoldersMap.put(3, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_video))) {
                sortedFoldersMap.put(4, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_family))) {
                sortedFoldersMap.put(5, currentFolder);
            } else if (currentFolder.getName().equals(context.getResources().getString(R.string.folder_hobby))) {
                sortedFoldersMap.put(6, currentFolder);
            } else {
                finalUnsortedSortedFolders.add(currentFolder);
            }
        }
        returnedSortedFolders.addAll(sortedFoldersMap.values());
        Collections.sort(finalUnsortedSortedFolders, new Comparator<Folder>() {
            @Override
            public int compare(Folder folder1, Folder folder2) {
                return folder1.getName().compareToIgnoreCase(folder2.getName());
            }
        });

        returnedSortedFolders.addAll(finalUnsortedSortedFolders);
        return returnedSortedFolders;
    }

    public static boolean isUseSdCard() {
        return useSdCard;
    }

    /**
     * Every change of the backend flag is logged under the CAMERA tag.
     */
    public static void setUseSdCard(boolean useSdCard) {
        AppFileManager.useSdCard = useSdCard;
        Log.d("CAMERA", " " + String.valueOf(useSdCard));
    }

    /**
     * Runs once per install: while the stored init value is 0 it creates the default folders and
     * then commits 1, so later calls do nothing. It reads the store preference directly instead of
     * useSdCard, so on the card it relies on initStoragePath having set SD_PATH or
     * SD_DOCUMENT_FILE.
     */
    public void createDemoFolders() {
        if (preferencesManager.getInit() == 0) {
            if (preferencesManager.getStore().equals("card")) {
                if (SD_PATH != null) {
                    createPathDemoFolders(SD_PATH);
                } else {
                    createDocumentDemoFolders(SD_DOCUMENT_FILE);
                }
            } else {
                createPathDemoFolders(STORAGE_PATH);
            }
            // The init flag is committed even when some folders could not be created, because
            // creation results are not fed back here.
            preferencesManager.saveInit(1).commit();
        }
    }

    /**
     * Creates each of the six default folders with an empty .conf inside; a folder that already
     * exists is skipped entirely, so it is not given a .conf if it lacks one.
     */
    private void createPathDemoFolders(String demoFolderPath) {
        String[] folders = new String[]{context.getResources().getString(R.string.folder_notebook),
                context.getResources().getString(R.string.folder_selfie),
                context.getResources().getString(R.string.folder_family),
                context.getResources().getString(R.string.folder_work),
                context.getResources().getString(R.string.folder_hobby),
                context.getResources().getString(R.string.folder_video)};

        for (String folder : folders) {
            File file = new File(demoFolderPath, folder);
            File conf = new File(file.getPath(), ".conf");
            if (!file.exists()) {
                file.mkdirs();
                if (!conf.exists()) {
                    try {
                        // An empty .conf makes readFromFilePath return an empty mode string for
                        // that folder.
                        conf.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Locates DCIM as a child of the tree, or as the tree itself when it is named DCIM, or creates
     * a new DCIM child when SD_DOCUMENT_DCIM is still null, then creates every missing default
     * folder inside DCIM with a .conf document.
     */
    private void createDocumentDemoFolders(DocumentFile documentFile) throws UnsupportedOperationException {
        if (documentFile.findFile("DCIM") != null &&  documentFile.findFile("DCIM").exists()) {
             SD_DOCUMENT_DCIM = documentFile.findFile("DCIM") ;
        }
        if (documentFile.getName().equals("DCIM")) {
            SD_DOCUMENT_DCIM = documentFile;
        }
        if (SD_DOCUMENT_DCIM == null) {
            SD_DOCUMENT_DCIM = documentFile.createDirectory("DCIM");
        }
        String[] foldersToCreate = new String[]{context.getResources().getString(R.string.folder_notebook),
                context.getResources().getString(R.string.folder_selfie),
                context.getResources().getString(R.string.folder_family),
                context.getResources().getString(R.string.folder_work),
                context.getResources().getString(R.string.folder_hobby),
                context.getResources().getString(R.string.folder_video)};
        // Existing names are read from the passed tree, not from DCIM; a default folder that
        // already exists in DCIM is still found by findFile below and reused instead of created
        // again.
        DocumentFile[] existingFiles = documentFile.listFiles();
        // Entries that are not directories leave a null slot in this array; removeAll then has no
        // effect for them because the default names contain no null.
        String[] existingFolders = new String[existingFiles.length];
        for (int i = 0; i < existingFolders.length; i++) {
            if (existingFiles[i].isDirectory()) {
                existingFolders[i] = existingFiles[i].getName();
            }
        }
        List<String> notFoundFolders = new ArrayList<>(Arrays.asList(foldersToCreate));
        notFoundFolders.removeAll(Arrays.asList(existingFolders));

        for (String notFolderName : notFoundFolders) {
            DocumentFile notFoundFolder = SD_DOCUMENT_DCIM.findFile(notFolderName);
            // An existing folder is reused and only gets a .conf when it has none.
            if (notFoundFolder == null) {
                notFoundFolder = SD_DOCUMENT_DCIM.createDirectory(notFolderName);
            }
            if (notFoundFolder.findFile(".conf") == null) {
                // Creates the marker document that the read and write methods look up by the name
                // .conf.
                notFoundFolder.createFile(".", ".conf");
            }
        }
    }


    /**
     * Chooses the delete backend; the document branch works from the path alone, and only the path
     * branch removes the database record and shows a message.
     */
    public void deleteFolder(String folderName, String folderPath) {
        if (useSdCard) {
            if (SD_PATH != null) {
                deletePathFolder(folderPath, folderName);
            } else {
                deleteDocumentFileFolder(folderPath);
            }

        } else {
            deletePathFolder(folderPath, folderName);
        }
    }

    /**
     * Deletes the directory tree first, then the database record stored under the same path, then
     * reports the deletion using the folder name.
     */
    private void deletePathFolder(String path, String name) {
        File file = new File(path);
        deleteRecursive(file);
        deleteFolderDataBase(file.getPath());
        LoggerManager.showMess(name + " " + context.getResources().getString(R.string.info_folder_deleted), context);
    }

    /**
     * Depth-first: children are removed before their parent because File.delete does not remove a
     * non-empty directory; the delete results are not returned to the caller.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursive(child);
        file.delete();
    }

    /**
     * Turns an absolute path into a document-relative one: paths containing "emulated" lose the
     * /storage/emulated/0 prefix, others lose getTestSDCardName(), and a leading slash is dropped.
     * The result is placed under the documents authority, its URI path is resolved by
     * parseDocumentFile, and the document's delete result is returned, or false when nothing
     * resolves. Example: "/storage/emulated/0/DCIM/Trip" becomes "DCIM/Trip".
     */
    private boolean deleteDocumentFileFolder(String path) {
        String finalPath;
        if (path.contains("emulated")) {
            finalPath = path.replace("/storage/emulated/0", "");
        } else {
            finalPath = path.replace(getTestSDCardName(), "");
        }
        if (finalPath.startsWith("/")) {
            finalPath = finalPath.substring(1);
        }
        String childUriBase = "content://com.android.externalstorage.documents";
        Uri folderUri = Uri.parse(childUriBase + "/" + finalPath);
        File file = new File(folderUri.getPath());
        DocumentFile documentFile = parseDocumentFile(file);
        if (documentFile != null) {
            return documentFile.delete();
        }
        return false;
    }

    /**
     * Counts every entry inside folderName under the active base directory, including the .conf
     * file. In document mode a missing folder or listing raises NullPointerException, which is
     * caught and reported as 1.
     */
    public int getCountFiles(String folderName) {
        int countAll = 0;
        if (useSdCard) {
            if (SD_PATH != null) {
                countAll = countFiles(SD_PATH, folderName);
            } else {
                try {
                    countAll = SD_DOCUMENT_DCIM.findFile(folderName).listFiles().length;
                } catch (NullPointerException e) {
                    return 1;
                }
            }
        } else {
            countAll = countFiles(STORAGE_PATH, folderName);
        }
        return countAll;
    }

    /**
     * Returns 0 when the folder is missing or is not a directory.
     */
    private int countFiles(String path, String folderName) {
        int countAll = 0;
        File currentFolder = new File(path, folderName);
        if (currentFolder.isDirectory()) {
            for (File file : currentFolder.listFiles()) {
                countAll++;
            }
        }
        return countAll;
    }

    /**
     * Document mode works from path and newName only; path mode also uses name for the message.
     */
    public void renameFolder(String path, String name, String newName) {
        if (useSdCard) {
            if (SD_PATH != null) {
                renameFolderPath(path, name, newName);
            } else {
                renameFolderDocument(path, newName);
            }
        } else {
            renameFolderPath(path, name, newName);
        }
    }

    /**
     * The new directory keeps the old parent and takes newFolderName; the database update and the
     * message follow whatever renameTo returns.
     */
    private void renameFolderPath(String folderPath, String folderName, String newFolderName) {
        File file = new File(folderPath);
        file.renameTo(new File(file.getParent(), newFolderName));
        renameFolderDataBase(file, newFolderName);
        LoggerManager.showMess(folderName + " " + context.getResources().getString(R.string.info_folder_renamed), context);
    }

    /**
     * Uses the same path-to-document mapping as deleteDocumentFileFolder and renames the resolved
     * document when found. The database lookup and message use finalPath, which keeps its leading
     * slash, rather than relativePath.
     */
    private void renameFolderDocument(String folderPath, String newFolderName) {
        String finalPath;
        if (folderPath.contains("emulated")) {
            finalPath = folderPath.replace("/storage/emulated/0", "");
        } else {
            finalPath = folderPath.replace(getTestSDCardName(), "");
        }
        String relativePath = finalPath.startsWith("/") ? finalPath.substring(1) : finalPath;
        String childUriBase = "content://com.android.externalstorage.documents";
        Uri folderUri = Uri.parse(childUriBase + "/" + relativePath);
        File file = new File(folderUri.getPath());
        DocumentFile documentFile = parseDocumentFile(file);
        if (documentFile != null) {
            documentFile.renameTo(newFolderName);
        }
        renameFolderDataBase(new File(finalPath), newFolderName);
        LoggerManager.showMess(finalPath + " " + context.getResources().getString(R.string.info_folder_renamed), context);
    }

    /**
     * Stores a mode string in the folder's .conf file on the active backend; path is either the
     * literal "DCIM", meaning the base directory itself, or the folder's own path.
     */
    public void writeToFile(String content, String path, String name) {
        if (useSdCard) {
            if (SD_PATH != null) {
                writeToFilePath(SD_PATH, content, path, name);
            } else {
                writeToFileDocument(content, path, name);
            }
        } else {
            writeToFilePath(STORAGE_PATH, content, path, name);
        }
    }

    /**
     * Returns "photo" or "video" from the first line of the folder's .conf, and an empty string
     * for any other content, a missing file or a read failure.
     */
    public String readFromFile(String path, String name) {
        if (useSdCard) {
            if (SD_PATH != null) {
                return readFromFilePath(SD_PATH, path, name);
            } else {
                return readFromFileDocument(path, name);
            }
        } else {
            return readFromFilePath(STORAGE_PATH, path, name);
        }
    }

    /**
     * The path is appended straight after the authority with no separator, so it must begin with
     * "/". A folder without a .conf gets one first; a folder that cannot be resolved is left alone.
     */
    private void writeToFileDocument(String data, String path, String name) {
        DocumentFile documentFile;
        if (path.equals("DCIM")) {
            documentFile = SD_DOCUMENT_DCIM;
        } else {
            String childUriBase = "content://com.android.externalstorage.documents";
            Uri folderUri = Uri.parse(childUriBase + path);
            File file = new File(folderUri.getPath());
            documentFile = parseDocumentFile(file);
        }
        if (documentFile != null) {
            DocumentFile configFile = documentFile.findFile(".conf");
            if (configFile != null) {
                try {
                    // Mode "wt" opens for writing with truncation, so a shorter value does not
                    // leave bytes of the previous one behind.
                    ParcelFileDescriptor parcelFileDescriptor =
                            context.getContentResolver().openFileDescriptor(configFile.getUri(), "wt");
                    FileOutputStream fileOutputStream =
                            new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                    fileOutputStream.write(data.getBytes());
                    fileOutputStream.close();
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // After the .conf document is created, the write is repeated through the branch
                // above so the data reaches the new file.
                createConfFilePath(null, SD_DOCUMENT_DCIM, path, name);
                writeToFileDocument(data, path, name);
            }
        }
    }

    /**
     * Resolves the .conf document either directly in SD_DOCUMENT_DCIM or inside the folder
     * resolved from path, and maps its first line to a mode; an unresolvable folder returns an
     * empty string at once.
     */
    private String readFromFileDocument(String path, String name) {
        DocumentFile documentFile = null;
        if (path.equals("DCIM")) {
            documentFile = SD_DOCUMENT_DCIM.findFile(".conf");
        } else {
            String childUriBase = "content://com.android.externalstorage.documents";
            Uri folderUri = Uri.parse(childUriBase + path);
            File file = new File(folderUri.getPath());
            documentFile = parseDocumentFile(file);
            if (documentFile != null) {
                documentFile = documentFile.findFile(".conf");
            } else {
                return "";
            }
        }
        if (documentFile != null) {
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(documentFile.getUri());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                // Only the first line is read; anything after it does not affect the returned
                // mode.
                String line = reader.readLine();
                inputStream.close();
                if (line != null) {
                    switch (line) {
                        case "photo":
                            return "photo";
                        case "video":
                            return "video";
                        default:
                            return "";
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A folder without .conf gets one created here before the empty default is returned.
            createConfFilePath(null, SD_DOCUMENT_DCIM, path, name);
            readFromFileDocument(path, name);
        }
        return "";
    }

    /**
     * Writes to <base>/.conf for "DCIM" and to <path>/.conf otherwise; FileOutputStream truncates
     * by default, so the file holds only the new data. Write failures are logged and not thrown.
     */
    private void writeToFilePath(String demoFolderPath, String data, String path, String name) {
        String filePath;
        File file;
        if (path.equals("DCIM")) {
            filePath = demoFolderPath + "/" + ".conf";
        } else {
            filePath = path + "/" + ".conf";
        }
        file = new File(filePath);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(data);
            // Closing the writer flushes its buffered characters into the underlying stream.
            outputStreamWriter.close();
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            Log.e("CameraApp", "File write failed: " + e.toString());
        }
    }

    /**
     * Uses the same path rule as writeToFilePath; a missing .conf raises FileNotFoundException,
     * which is caught and gives an empty result.
     */
    private String readFromFilePath(String demoFolderPath, String path, String name) {
        String filePath;
        File file;
        if (path.equals("DCIM")) {
            filePath = demoFolderPath + "/" + ".conf";
        } else {
            filePath = path + "/" + ".conf";
        }
        file = new File(filePath);
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String data = bufferedReader.readLine();
            bufferedReader.close();
            if (data != null) {
                switch (data) {
                    case "photo":
                        return "photo";
                    case "video":
                        return "video";
                    default:
                        return "";
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates folderName in the active base directory; only the path branch also adds a .conf
     * file.
     */
    public void createFolder(String folderName) {
        if (useSdCard) {
            if (SD_PATH != null) {
                createFolderPath(SD_PATH, folderName);
            } else {
                createFolderDocument(folderName);
            }
        } else {
            createFolderPath(STORAGE_PATH, folderName);
        }
    }

    /**
     * Creates directly under SD_DOCUMENT_DCIM, so that field must be set; the created message is
     * shown whatever createDirectory returns.
     */
    private void createFolderDocument(String folderName) {
        SD_DOCUMENT_DCIM.createDirectory(folderName);
        LoggerManager.showMess(folderName + " " + context.getResources().getString(R.string.info_folder_created), context);
    }


    /**
     * Maps path to a relative path as deleteDocumentFileFolder does, but prepends the tree URI
     * path of SD_DOCUMENT_FILE up to and including its last colon so the rebuilt path lies inside
     * the granted tree. For example, tree path "/tree/ABCD-1234:DCIM" gives prefix
     * "/tree/ABCD-1234:", and relative "DCIM/Trip" becomes "/tree/ABCD-1234:DCIM/Trip".
     */
    public void createNewFolderDocument(String path, String folderName) {

        String finalPath;
        if (path.contains("emulated")) {
            finalPath = path.replace("/storage/emulated/0", "");
        } else {
            finalPath = path.replace(getTestSDCardName(), "");
        }
        if (finalPath.startsWith("/")) {
            finalPath = finalPath.substring(1);
        }
        String pathToSd = SD_DOCUMENT_FILE.getUri().getPath();
        String pathPrefix = pathToSd.substring(0, pathToSd.lastIndexOf(":") + 1);
        String childUriBase = "content://com.android.externalstorage.documents";
        Uri folderUri = Uri.parse(childUriBase + pathPrefix + finalPath);
        File file = new File(folderUri.getPath());
        DocumentFile documentFile = parseDocumentFile(file);
        if (documentFile != null) {
            documentFile = documentFile.createDirectory(folderName);
        }
        // A failed resolution and a failed createDirectory both leave documentFile null, so both
        // end in the "not created" message.
        if (documentFile != null) {
            LoggerManager.showMess(folderName + " " + context.getResources().getString(R.string.info_folder_created), context);
        } else {
            LoggerManager.showMess(folderName + " " + "not created", context);
        }
    }

    /**
     * Existing folders and .conf files are kept as they are, and the created message is shown in
     * every case.
     */
    public void createFolderPath(String path, String folderName) {
        File file = new File(path, folderName);
        if (!file.exists()) {
            file.mkdirs();
        }
        File conf = new File(file.getPath(), ".conf");
        if (!conf.exists()) {
            try {
                conf.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LoggerManager.showMess(folderName + " " + context.getResources().getString(R.string.info_folder_created), context);
    }

    /**
     * The timestamp name has one-second resolution, so two captures within the same second get the
     * same file name. For a named folder, photo and video go into the folder's own path.
     */
    public File getSavedFilePath(String demoFolderPath, String path, String name, String fileType) {
        File file;
        // SimpleDateFormat uses the default locale and time zone; a capture at 14:05:09 gets a
        // name ending in _14_05_09 before its extension.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
        String filename = timeStampFormat.format(new Date());
        // The literal "DCIM" selects demoFolderPath as the target directory; any fileType other
        // than "photo" gets the .mp4 extension.
        if (path.equals("DCIM")) {
            if (fileType.equals("photo")) {
                file = new File(demoFolderPath, filename + ".jpg");
            } else {
                file = new File(demoFolderPath, filename + ".mp4");
            }
        } else {
            if (fileType.equals("photo")) {
                file = new File(path, filename + ".jpg");
            } else {
                file = new File(path, filename + ".mp4");
            }
        }
        return file;
    }

    /**
     * Creates the capture document at once through the provider and returns it, or null when the
     * folder path cannot be resolved; any fileType other than "photo" creates a video document
     * with an .mp4 name.
     */
    public DocumentFile getSavedFileDocument(String path, String name, String fileType) {
        DocumentFile baseFile, file = null;
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
        String filename = timeStampFormat.format(new Date());
        String childUriBase = "content://com.android.externalstorage.documents";
        if (path.equals("DCIM")) {
            baseFile = SD_DOCUMENT_DCIM;
            if (fileType.equals("photo")) {
                file = baseFile.createFile("image", filename + ".jpg");
            } else {
                file = baseFile.createFile("video", filename + ".mp4");
            }
        } else {
            // path must begin with a slash, because it is appended directly after the authority.
            Uri folderUri = Uri.parse(childUriBase + path);
            File file1 = new File(folderUri.getPath());
            baseFile = parseDocumentFile(file1);
            if (baseFile != null) {
                if (fileType.equals("photo")) {
                    file = baseFile.createFile("image", filename + ".jpg");
                } else {
                    file = baseFile.createFile("video", filename + ".mp4");
                }
            }
        }
        return file;
    }

    public static DocumentFile getSdDocumentDcim() {
        return SD_DOCUMENT_DCIM;
    }

    public static void setSdDocumentDcim(DocumentFile sdDocumentDcim) {
        SD_DOCUMENT_DCIM = sdDocumentDcim;
    }

    public static String getSdPath() {
        return SD_PATH;
    }

    /**
     * A non-null value switches card operations to the direct path branch.
     */
    public static void setSdPath(String sdPath) {
        SD_PATH = sdPath;
    }

    public static String getStoragePath() {
        return STORAGE_PATH;
    }

    public static void setStoragePath(String storagePath) {
        STORAGE_PATH = storagePath;
    }

    /**
     * Callers in this class pass null for demoFolderPath and so take the document branch, which
     * creates a .conf document in documentFile for "DCIM" or in the folder resolved from path.
     */
    private void createConfFilePath(String demoFolderPath, DocumentFile documentFile, String path, String name) {
        File file;
        if (demoFolderPath != null) {
            file = new File(demoFolderPath + "/" + name, ".conf");
        } else {
            if (path.equals("DCIM")) {
                documentFile.createFile(".", ".conf");
            } else {
                String childUriBase = "content://com.android.externalstorage.documents";
                Uri folderUri = Uri.parse(childUriBase + path);
                File file1 = new File(folderUri.getPath());
                DocumentFile documentFile1 = parseDocumentFile(file1);
                documentFile1.createFile(".", ".conf");
            }
        }
    }

    /**
     * Shows a cancelable dialog without a title from the no_permission_popup layout; its OK button
     * asks the static MainActivity instance to request permissions and then closes the dialog.
     * Nothing here waits for that result, so the storage choice is not repeated afterwards.
     */
    private void showRootSdCarPopup() {
        final Dialog alert = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.no_permission_popup, null);
        Button btnOk = (Button) layout.findViewById(R.id.storage_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mainActivity.initRequestPermissions();
                alert.cancel();
            }
        });
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(layout);
        alert.setCancelable(true);
        alert.show();
    }

    /**
     * Without a stored tree URI, card access is tested by the direct-write probe in isSdRooted;
     * with one, the tree must report both readable and writable.
     */
    public boolean canUseSdCard() {
        if (isSdCardAvailable()) {
            if (preferencesManager.getSdPathUri() == null) {
                return isSdRooted();
            } else {
                DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(preferencesManager.getSdPathUri()));
                if (documentFile.canRead() && documentFile.canWrite()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies first, and only when every entry copied deletes the source and records newFolder as
     * the folder's new path in the database. The copy itself lands in newFolder/<name of
     * oldFolder>.
     */
    public boolean moveFolder(String oldFolder, String newFolder) {
        boolean moved = copyFileOrDirectory(oldFolder, newFolder);
        if (moved) {
            deleteRecursive(new File(oldFolder));
            moveFolderDataBase(new File(oldFolder), newFolder);
        }
        return moved;
    }

    /**
     * Builds the destination URI from the tree prefix of pathOld plus the relative form of
     * pathNew, resolves both ends through parseDocumentFile and starts CopyFileAsyncTask. The
     * database update runs immediately, before the asynchronous copy finishes, and true is
     * returned without waiting; completion reaches the caller through listener.
     */
    public boolean moveDocumentFile(String pathOld, String pathNew, Context mContext, OnTaskCompleted listener) {
        String finalPathNew;
        if (pathNew.contains("emulated")) {
            finalPathNew = pathNew.replace("/storage/emulated/0", "");
        } else {
            finalPathNew = pathNew.replace(getTestSDCardName(), "");
        }
        if (finalPathNew.startsWith("/")) {
            finalPathNew = finalPathNew.substring(1);
        }
        // pathOld is taken as a document URI path such as "/tree/ABCD-1234:DCIM/Trip", giving
        // prefix "/tree/ABCD-1234:"; without a colon lastIndexOf is -1 and the prefix is empty.
        String pathPrefix = pathOld.substring(0, pathOld.lastIndexOf(":") + 1);
        String childUriBase = "content://com.android.externalstorage.documents";
        Uri folderUriNew = Uri.parse(childUriBase + pathPrefix + finalPathNew);
        Uri folderUriOld = Uri.parse(childUriBase + pathOld);
        File fileOld = new File(folderUriOld.getPath());
        File fileNew = new File(folderUriNew.getPath());
        DocumentFile dirOld = parseDocumentFile(fileOld);
        DocumentFile dirNew = parseDocumentFile(fileNew);
        CopyFileAsyncTask documentMove = new CopyFileAsyncTask(dirOld, dirNew, mContext, listener);
        documentMove.execute(folderUriOld);
        moveFolderDataBase(new File(pathOld), folderUriNew.getPath());
        return true;
    }

    /**
     * Inserts or updates the record for folder's current path with newPath and folder's name;
     * local storage and devices before Lollipop use the plain folder calls, others the document
     * folder calls.
     */
    private void moveFolderDataBase(File folder, String newPath) {
        Cursor checkIfExistsDatabase = dataBase.getFolderByPath(folder.getPath());
        if (checkIfExistsDatabase.getCount() == 0) {
            if (preferencesManager.getStore().equals("local") || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dataBase.addFolder(folder.getName(), newPath);
            } else {
                dataBase.addDocumentFolder(folder.getName(), newPath);
            }
        } else {
            checkIfExistsDatabase.moveToFirst();
            if (preferencesManager.getStore().equals("local") || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dataBase.updateFolder(folder.getName(), newPath, checkIfExistsDatabase.getInt(checkIfExistsDatabase.getColumnIndex("_id")));
            } else {
                dataBase.updateDocumentFolder(folder.getName(), newPath, checkIfExistsDatabase.getInt(checkIfExistsDatabase.getColumnIndex("_id")));
            }
        }
        checkIfExistsDatabase.close();
        dataBase.close();
    }

    /**
     * Updates the record found under the old path with newName and the old path's parent
     * directory; when no record exists nothing changes.
     */
    private void renameFolderDataBase(File folder, String newName) {
        Cursor checkIfExistsDatabase = dataBase.getFolderByPath(folder.getPath());
        if (checkIfExistsDatabase.getCount() > 0) {
            checkIfExistsDatabase.moveToFirst();
            dataBase.updateFolder(newName, folder.getParent(), checkIfExistsDatabase.getInt(checkIfExistsDatabase.getColumnIndex("_id")));
        }
        checkIfExistsDatabase.close();
        dataBase.close();
    }

    /**
     * Deletes by path only after confirming that a record with that path exists.
     */
    private void deleteFolderDataBase(String path) {
        Cursor checkIfExistsDatabase = dataBase.getFolderByPath(path);
        if (checkIfExistsDatabase.getCount() > 0) {
            checkIfExistsDatabase.moveToFirst();
            dataBase.deleteFolder(path);
        }
        checkIfExistsDatabase.close();
        dataBase.close();
    }

    /**
     * Returns true whenever the folder was missing and mkdirs was called, whatever mkdirs
     * returned, and false when it already existed.
     */
    public boolean createFolderByPath(String path, String name) {
        File folder = new File(path, name);
        if (!folder.exists()) {
            folder.mkdirs();
            return true;
        }
        return false;
    }

    /**
     * Resolves f against SD_DOCUMENT_FILE: when f's canonical path equals the tree root's URI path
     * the tree itself is returned; otherwise the remainder after the root path is split on slashes
     * and walked one findFile per segment, returning null as soon as a segment is missing.
     */
    public DocumentFile parseDocumentFile(File f) {
        DocumentFile sdTree;
        try {
            sdTree = SD_DOCUMENT_FILE;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        String relPath = "";
        try {
            // getCanonicalPath normalizes the path string, removing dot segments and duplicate
            // slashes before it is compared with the root.
            String fullPath = f.getCanonicalPath();
            String rootPath = SD_DOCUMENT_FILE.getUri().getPath();
            Log.d("CAMERA", "sd Card Path: " + rootPath);
            if (rootPath == null) {
                return null;
            }
            // relPath is whatever follows the first rootPath.length() characters of fullPath.
            if (rootPath.equals(fullPath)) return sdTree;
            else relPath = fullPath.substring(rootPath.length());
        } catch (IOException e) {
            Log.d("CAMERA", e.getMessage());
            return null;
        }
        Log.d("StorageUtil", "path: " + relPath);
        if (sdTree == null) {
            return null;
        }
        DocumentFile document = sdTree;
        String[] parts = relPath.split("/");
        for (int i = 0; i < parts.length; i++) {
            if (document == null) {
                return null;
            }
            document = document.findFile(parts[i]);
        }
        return document;
    }

    /**
     * Lists secondary storage roots. Before KitKat it splits the SECONDARY_STORAGE environment
     * variable on the path separator; from KitKat on it cuts each app external files dir at
     * /Android to get the volume root and keeps it when the volume is removable (Lollipop and
     * later) or the root appears in SECONDARY_STORAGE. Example:
     * /storage/ABCD-1234/Android/data/<pkg>/files gives /storage/ABCD-1234.
     */
    public String[] getStorageDirectories() {

        String[] rv;
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        // Before KitKat only the environment lists secondary storages
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Set<String> rawStorageDirectories = new HashSet<>();
            if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
                Collections.addAll(rawStorageDirectories, rawSecondaryStorages);
            }
            rv = rawStorageDirectories.toArray(new String[rawStorageDirectories.size()]);
        } else {

            List<String> results = new ArrayList<String>();
            final File[] externalDirs = context.getExternalFilesDirs(null);
            for (File file : externalDirs) {
                String path = file.getPath().split("/Android")[0];
                // && binds tighter than ||, so either the removable test or the SECONDARY_STORAGE
                // match alone is enough to keep the path.
                boolean addPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)
                        || rawSecondaryStoragesStr != null && rawSecondaryStoragesStr.contains(path);
                if (addPath) {
                    results.add(path);
                }
            }
            rv = results.toArray(new String[results.size()]);
        }
        return rv;
    }


    public static String getTestSDCardName() {
        return testSDCardName;
    }

    public static void setTestSDCardName(String testSDCardName) {
        AppFileManager.testSDCardName = testSDCardName;
    }

    /**
     * Copies srcDir into dstDir/<name of src>, recursing with that new directory as the next
     * destination and copying plain files with copyFile. Any exception or failed child stops with
     * false and leaves what was already copied in place; an empty directory creates nothing at the
     * destination.
     */
    private static boolean copyFileOrDirectory(String srcDir, String dstDir) {
        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, src.getName());
            if (src.isDirectory()) {
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = new File(src, files[i]).getPath();
                    String dst1 = dst.getPath();
                    if (!copyFileOrDirectory(src1, dst1)) {
                        return false;
                    }

                }
            } else {
                copyFile(src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Creates the parent directories and the destination file, then copies the whole source
     * through FileChannel.transferFrom, replacing earlier content; both channels are closed in
     * finally even when the copy throws.
     */
    private static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
}
