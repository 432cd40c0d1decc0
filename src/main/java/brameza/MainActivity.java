/*
 * Shows a grid of capture folders on either phone storage or an SD card, and opens the system
 * camera or video recorder so the output goes to the tapped folder. Startup runs onCreate, then
 * the runtime permission request on API 23+, then loadingMainView. That either asks for a storage
 * choice through showSelectStore or goes straight to loadAdapterData, which builds the grid and
 * the two store buttons. The storage choice lives in PreferencesManager (init flag, "local"/"card"
 * store, SD tree URI, language) and in AppFileManager's static SD flag; takePhoto and takeVideo
 * read these to build the output URI. Folder edits go through AppFileManager and are followed by
 * updateAdapter, while folder moves go to ExplorerActivity and come back through onNewIntent.
 */
package brameza;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.renmebex.explorer.activity.ExplorerActivity;

import java.util.ArrayList;
import java.util.Locale;

import brameza.adapter.FolderAdapter;
import brameza.cameraapp.R;
import brameza.manager.AppFileManager;
import brameza.manager.LangManager;
import brameza.manager.LoggerManager;
import brameza.manager.PreferencesManager;
import brameza.model.Folder;
import brameza.receiver.FileExplorerReceiver;
import brameza.utils.AbsRuntimePermission;
import brameza.utils.OnTaskCompleted;

/**
 * Extends AbsRuntimePermission. The permission flow started by requestAppPermissions in onCreate
 * calls back into onPermissionsGranted, which is the API 23+ route into loadingMainView.
 */
public class MainActivity extends AbsRuntimePermission {

    /**
     * Request code for the camera/storage permission request made in onCreate.
     */
    private static final int REQUEST_PERMISSIONS = 3;
    /**
     * Request code for the document-tree picker; onActivityResult handles only results carrying
     * this code, plus the separate code 20.
     */
    private static final int OPEN_REQUEST_CODE = 4;
    /**
     * Request codes passed with the photo and video capture intents; onActivityResult has no
     * branch for either one.
     */
    private static final int TAKE_PICTURE = 200;
    private static final int TAKE_VIDEO = 600;
    /**
     * Set to the newest instance in onCreate; because it is static, it points at that instance
     * until the next onCreate replaces it.
     */
    public static MainActivity mainActivity;
    /**
     * Static name and path of the last folder tapped in the grid. showFolderPopup and the
     * photo/video context-menu items read these rather than a parameter, so a tap must set them
     * first.
     */
    static String folderName;
    static String folderPath;
    /**
     * Name of the folder that opens the stock still-camera screen instead of a targeted capture;
     * initMainCameraFolder recomputes it every time the list is rebuilt.
     */
    private static String DEFAULT_CAMERA_FOLDER;
    /**
     * Registered in onCreate and unregistered in onDestroy; static, so each new instance
     * overwrites the previous receiver reference.
     */
    static FileExplorerReceiver fileExplorerReceiver;
    /**
     * Directories from AppFileManager followed by one placeholder whose path is "none"; grid
     * positions index straight into this list.
     */
    ArrayList<Folder> folders;
    GridView gridFolders;
    FolderAdapter adapterFolders;
    boolean isShort;
    String lang;
    String selectedFolderTemp;
    /**
     * Built by the context menu's move button and reused by the "createFolder" branch of
     * onNewIntent, which needs a move to have been started in this instance.
     */
    Intent moveFolderIntent;
    SharedPreferences sPref;
    ImageButton storePhone;
    ImageButton storeCard;
    PreferencesManager preferencesManager;
    AppFileManager appFileManager;
    AdView mAdView;
    private Configuration config;
    private Locale locale;
    private String languageToLoad;
    private String sdPathUri;
    /**
     * Copy of the preference init flag: 0 means no storage was ever chosen, and loadAdapterData
     * stores 1.
     */
    private int isFirstStart = 0;
    private String useStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        mainActivity = this;

        // Listens for the operation-finished broadcast; the matching unregisterReceiver call is in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("brameza.cameraapp.action.OPERATION_FINISHED");
        fileExplorerReceiver = new FileExplorerReceiver();
        registerReceiver(fileExplorerReceiver, filter);

        // getPreferences gives a preferences file private to this activity class, so every
        // instance of MainActivity reads the same store, language and URI values.
        sPref = getPreferences(MODE_PRIVATE);
        preferencesManager = new PreferencesManager(sPref);
        // Created after preferencesManager because it receives that object.
        appFileManager = AppFileManager.getInstance(this, preferencesManager);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Below API 23, permissions are granted at install time, so the main view loads at once;
        // on newer versions loading waits for the permission callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] appPermissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            requestAppPermissions(appPermissions, R.string.error_permissions, REQUEST_PERMISSIONS);
        } else {
            loadingMainView();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        loadingMainView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only a successful tree-picker result is handled here; a cancelled picker leaves the
        // state unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == OPEN_REQUEST_CODE) {
            Uri uri = resultData.getData();
            // The last segment of a tree URI has the form "volume:relative/path". A segment such
            // as "ABCD-1234:" has its colon at the final index, which means the volume root itself
            // was picked.
            String path = uri.getLastPathSegment();
            int location = path.lastIndexOf(":");

            if (location == path.length() - 1) {
                DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri);
                // String.split drops trailing empty pieces, so a path that ends with
                // "<sdFolderName>:" splits into one piece. A path without that separator also
                // gives one piece. Length above 1 happens only when text follows an occurrence of
                // the separator.
                String[] testStringSetup = uri.getPath().split(appFileManager.getSdFolderName() + ":");
                if (testStringSetup.length == 1) {
                    // The persistable grant keeps access after a restart. This is needed because
                    // the URI string is saved and parsed again by loadingMainView on later
                    // launches.
                    grantUriPermission(this.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    this.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // commit writes synchronously, so the store and URI are on disk before the
                    // grid loads.
                    preferencesManager.saveStore("card").commit();
                    preferencesManager.saveSdCardUri(uri.toString()).commit();
                    appFileManager.initSdFolderPath(pickedDir);
                    AppFileManager.setUseSdCard(true);
                    // Demo folders are created only while the init flag is still 0;
                    // loadAdapterData then sets it to 1, so this runs once.
                    if (preferencesManager.getInit() == 0) {
                        appFileManager.createDemoFolders();
                    }
                    loadAdapterData();
                } else {
                    // A root that does not pass the split check sends the user back to the storage
                    // choice dialog.
                    showSelectStore();
                }
            } else {
                // A subfolder was picked instead of a volume root, so the picker opens again. This
                // repeats until a root is chosen or the picker is cancelled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, OPEN_REQUEST_CODE);
                }
            }
        }
        // Any result for request code 20 refreshes the grid, whatever its result code.
        if (requestCode == 20) {
            updateAdapter();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo;
        // The menu info gives the grid position of the pressed item, and that position indexes
        // folders directly.
        adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.edit: {
                // The video folder is protected by comparing it with the localized folder_video
                // name, so renaming and deleting show a warning instead.
                if (!folders.get(adapterContextMenuInfo.position).getName().equals(getString(R.string.folder_video))) {
                    renameFolder(folders.get(adapterContextMenuInfo.position).getPath(), folders.get(adapterContextMenuInfo.position).getName());
                } else {
                    showProtectPopup();
                }
                return true;
            }
            case R.id.delete: {
                if (!folders.get(adapterContextMenuInfo.position).getName().equals(getString(R.string.folder_video))) {
                    deleteFolder(folders.get(adapterContextMenuInfo.position).getName(), folders.get(adapterContextMenuInfo.position).getPath());
                } else {
                    showProtectPopup();
                }
                return true;
            }
            case R.id.photo: {
                // These items use the static folderPath/folderName from the last tap, not the
                // pressed position.
                takePhoto(folderPath, folderName);
                return true;
            }
            case R.id.video: {
                takeVideo(folderPath, folderName);
                return true;
            }
            case R.id.reset: {
                // Writing an empty mode clears the stored choice. The grid tap then matches
                // neither "photo" nor "video" and shows the folder popup again.
                appFileManager.writeToFile("", folders.get(adapterContextMenuInfo.position).getPath(), folders.get(adapterContextMenuInfo.position).getName());
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Asks for a name and creates the folder under the current storage root. The name is trimmed,
     * and a blank name only shows a message, with no folder created.
     */
    public void createNewFolder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final EditText edittext = new EditText(this);
        builder.setMessage(R.string.write_folder_name);
        builder.setTitle(R.string.create_folder);
        builder.setView(edittext);
        builder.setPositiveButton(R.string.alert_create, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                if (edittext.getText().toString().trim().length() == 0) {
                    LoggerManager.showMess(getResources().getString(R.string.info_name_empty), MainActivity.this);
                } else {
                    appFileManager.createFolder(edittext.getText().toString().trim());
                    updateAdapter();
                }
            }
        });
        builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Same dialog flow as createNewFolder, with the field pre-filled with the old name. On save it
     * calls AppFileManager.renameFolder and then rebuilds the grid.
     */
    private void renameFolder(final String folderPath, final String oldName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final EditText edittext = new EditText(this);
        builder.setMessage(R.string.write_new_folder_name);
        builder.setTitle(getString(R.string.folder_name) + " " + oldName);
        builder.setView(edittext);
        edittext.setText(oldName);
        builder.setPositiveButton(R.string.alert_save, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                if (edittext.getText().toString().trim().length() == 0) {
                    LoggerManager.showMess(getResources().getString(R.string.info_name_empty), MainActivity.this);
                } else {
                    appFileManager.renameFolder(folderPath, oldName, edittext.getText().toString().trim());
                    updateAdapter();
                }

            }
        });
        builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Builds the whole main screen. It applies the locale, sets the layout, wires the store
     * buttons and the grid, and fills the list. It is called again after storage or language
     * changes, which is why listeners are re-attached each time.
     */
    private void loadAdapterData() {
        // Stored first, so that any later launch skips the storage dialog in loadingMainView.
        preferencesManager.saveInit(1);
        lang = preferencesManager.getLang();
        // The saved language wins; without one, LangManager's default is used. Both branches
        // replace the layout after the configuration update so that the views use the new strings.
        if (lang != null) {
            languageToLoad = lang;
            locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            this.setContentView(R.layout.activity_main);
        } else {
            languageToLoad = LangManager.getDefaultLang();
            locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;

            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            this.setContentView(R.layout.activity_main);
            // The banner is looked up and loaded only in this no-saved-language branch; the
            // lifecycle methods therefore null-check mAdView.
            mAdView = findViewById(R.id.adView);
            // The ad request goes out one second after layout through a Handler bound to the main
            // thread; runOnUiThread runs it at once when already on that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                        }
                    }, 1000);
                }
            });

        }


        storeCard = findViewById(R.id.storeCard);
        storePhone = findViewById(R.id.storePhone);

        // The active/inactive store icons are set only when an SD card is available; otherwise the
        // layout's own backgrounds stay.
        if (appFileManager.isSdCardAvailable()) {
            if (preferencesManager.getStore().equals("local")) {
                storePhone.setBackgroundResource(R.drawable.store_phone_active);
                storeCard.setBackgroundResource(R.drawable.card_store);
            } else {
                storePhone.setBackgroundResource(R.drawable.store_phone);
                storeCard.setBackgroundResource(R.drawable.card_store_active);
            }
        }


        storeCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is switched to only if it is usable and a tree URI was already saved.
                // Otherwise, API 21+ asks for tree access through the popup, and older versions
                // show an error toast.
                if (appFileManager.canUseSdCard() && preferencesManager.getSdPathUri() != null) {
                    preferencesManager.saveStore("card").commit();
                    appFileManager.initStoragePath();
                    AppFileManager.setUseSdCard(true);
                    storePhone.setBackgroundResource(R.drawable.store_phone);
                    storeCard.setBackgroundResource(R.drawable.card_store_active);
                    updateAdapter();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        showRootSdCarPopup();
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.sd_card_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        storePhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the phone needs no permission check, so it always saves "local",
                // clears the SD flag and reloads.
                preferencesManager.saveStore("local").commit();
                AppFileManager.setUseSdCard(false);
                storePhone.setBackgroundResource(R.drawable.store_phone_active);
                storeCard.setBackgroundResource(R.drawable.card_store);
                updateAdapter();
            }
        });

        folders = new ArrayList<>();

        // getAllDirectories is called twice, once for the null check and once for the data; a null
        // result leaves only the placeholder.
        if (appFileManager.getAllDirectories() != null) {
            folders.addAll(appFileManager.getAllDirectories());// получим список папок для отображения в MAIN view
        }
        // Computed before the placeholder is added, so only real directory names affect the
        // choice.
        DEFAULT_CAMERA_FOLDER = initMainCameraFolder();
        // The "none" path marks the create-folder tile; tapping it opens createNewFolder, and
        // long-pressing it does nothing.
        folders.add(new Folder("none", getResources().getString(R.string.create_folder), 0));
        adapterFolders = new FolderAdapter(this, folders);
        gridFolders = findViewById(R.id.directory_grid);
        gridFolders.setAdapter(adapterFolders);
        gridFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Tap dispatch order: the placeholder creates a folder; the camera name opens
                // photo; the video name opens video; a stored "photo" or "video" mode opens that
                // capture; anything else shows the choice popup.
                if (folders.get(i).getPath().equals("none")) {
                    createNewFolder();
                } else {
                    // Saved in static fields before dispatch because showFolderPopup reads
                    // folderPath from here.
                    folderName = folders.get(i).getName();
                    folderPath = folders.get(i).getPath();

                    if (folders.get(i).getName().equals(getString(R.string.folder_camera))) {
                        takePhoto(folders.get(i).getPath(), folders.get(i).getName());
                    } else if (folders.get(i).getName().equals(getString(R.string.folder_video))) {
                        takeVideo(folders.get(i).getPath(), folders.get(i).getName());
                    } else if (appFileManager.readFromFile(folders.get(i).getPath(), folders.get(i).getName()).equals("photo")) {
                        takePhoto(folders.get(i).getPath(), folders.get(i).getName());
                    } else if (appFileManager.readFromFile(folders.get(i).getPath(), folders.get(i).getName()).equals("video")) {
                        takeVideo(folders.get(i).getPath(), folders.get(i).getName());
                    } else {
                        showFolderPopup(folders.get(i).getName());
                    }
                }
            }
        });
        gridFolders.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!folders.get(position).getPath().equals("none")) {
                    showContextMenuFolderPopup(folders.get(position));
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds the list the same way loadAdapterData does but keeps the existing listeners. It
     * needs loadAdapterData to have run first so that folders and gridFolders are set.
     */
    public void updateAdapter() {
        folders.clear();
        if (appFileManager.getAllDirectories() != null) {
            folders.addAll(appFileManager.getAllDirectories());// получим список папок для отображения в MAIN view
        }
        DEFAULT_CAMERA_FOLDER = initMainCameraFolder();
        folders.add(new Folder("none", getResources().getString(R.string.create_folder), 0));
        adapterFolders = new FolderAdapter(this, folders);
        gridFolders.setAdapter(adapterFolders);
        adapterFolders.notifyDataSetChanged();

    }

    /**
     * Picks the stock camera folder name from the listed directories. For example, names [Trip,
     * 100MEDIA] give "100MEDIA". If both 100ANDRO and 100MEDIA exist, 100ANDRO wins. No match or
     * an empty list gives "Camera".
     */
    private String initMainCameraFolder() {
        String cameraFolder = "";
        if (!folders.isEmpty()) {
            ArrayList<String> directoryNames = new ArrayList<>();
            for (Folder folder : folders) {
                directoryNames.add(folder.getName());
            }
            if (directoryNames.contains("100ANDRO")) {
                cameraFolder = "100ANDRO";
            } else if (directoryNames.contains("100MEDIA")) {
                cameraFolder = "100MEDIA";
            } else {
                cameraFolder = "Camera";
            }
        } else {
            cameraFolder = "Camera";
        }
        return cameraFolder;
    }

    public void takePhoto(String folder_path, String folder_name) {//загружает Камеру с настройками отметив папку в которую будет производиться несение
        // The default camera folder opens the stock still-image camera with no output target. That
        // camera saves to its own location, and no result comes back.
        if (folder_name.equals(DEFAULT_CAMERA_FOLDER)) {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            startActivity(intent);
        } else {
            Intent take_picture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The three facing extras are set together, each in the form a different camera app
            // may read; the selfie folder asks for the front lens and every other folder for the
            // back lens.
            if (folder_name.equals(getResources().getString(R.string.folder_selfie))) {
                take_picture.putExtra("android.intent.extras.CAMERA_FACING", 1);
                take_picture.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                take_picture.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            } else {
                take_picture.putExtra("android.intent.extras.CAMERA_FACING", 0);
                take_picture.putExtra("android.intent.extras.LENS_FACING_FRONT", 0);
                take_picture.putExtra("android.intent.extra.USE_FRONT_CAMERA", false);
            }

            // With SD in use and a saved tree URI, the output is a document URI when the DCIM
            // document is known, and otherwise a file URI under the SD path. With SD in use but no
            // saved URI, no EXTRA_OUTPUT is set, so the camera app picks the location.
            if (AppFileManager.isUseSdCard()) {
                if (preferencesManager.getSdPathUri() != null && !preferencesManager.getSdPathUri().equals("")) {
                    if (AppFileManager.getSdDocumentDcim() != null) {
                        take_picture.putExtra(MediaStore.EXTRA_OUTPUT, appFileManager.getSavedFileDocument(folder_path, folder_name, "photo").getUri());
                    } else {
                        take_picture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(appFileManager.getSavedFilePath(AppFileManager.getSdPath(), folder_path, folder_name, "photo")));
                    }
                }
            } else if (!AppFileManager.isUseSdCard()) {
                // Phone storage always gets a plain file URI built under AppFileManager's storage
                // path.
                take_picture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(appFileManager.getSavedFilePath(AppFileManager.getStoragePath(), folder_path, folder_name, "photo")));
            } else {
                take_picture.putExtra(MediaStore.EXTRA_OUTPUT, appFileManager.getSavedFileDocument(AppFileManager.getStoragePath(), folder_name, "photo").getUri());
            }

            // A camera-key press event is attached as an extra alongside the capture request.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
            take_picture.putExtra(Intent.EXTRA_KEY_EVENT, event);
            startActivityForResult(take_picture, TAKE_PICTURE);
        }
    }

    public void takeVideo(String folder_path, String folder_name) {//загружает Видео с настройками отметив папку в которую будет производиться несение
        // Unlike takePhoto, this compares the name with the localized folder_camera string rather
        // than DEFAULT_CAMERA_FOLDER; that folder records video with no output target.
        if (folder_name.equals(getString(R.string.folder_camera))) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            startActivity(intent);
        } else {
            Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (folder_name.equals(getResources().getString(R.string.folder_selfie))) {
                video.putExtra("android.intent.extras.CAMERA_FACING", 1);
                video.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                video.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            } else {
                video.putExtra("android.intent.extras.CAMERA_FACING", 0);
                video.putExtra("android.intent.extras.LENS_FACING_FRONT", 0);
                video.putExtra("android.intent.extra.USE_FRONT_CAMERA", false);
            }

            if (AppFileManager.isUseSdCard()) {
                // The SD branch here depends on isSdCardAvailable, where takePhoto checks the
                // saved tree URI; if the card is not available, no output URI is set.
                if (appFileManager.isSdCardAvailable()) {

                    if (AppFileManager.getSdDocumentDcim() != null) {
                        video.putExtra(MediaStore.EXTRA_OUTPUT, appFileManager.getSavedFileDocument(folder_path, folder_name, "video").getUri());
                    } else {
                        video.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(appFileManager.getSavedFilePath(AppFileManager.getSdPath(), folder_path, folder_name, "video")));
                    }
                }
            } else if (!AppFileManager.isUseSdCard()) {
                video.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(appFileManager.getSavedFilePath(AppFileManager.getStoragePath(), folder_path, folder_name, "video")));
            } else {
                video.putExtra(MediaStore.EXTRA_OUTPUT, appFileManager.getSavedFileDocument(AppFileManager.getStoragePath(), folder_name, "video").getUri());
            }

            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
            video.putExtra(Intent.EXTRA_KEY_EVENT, event);

            startActivityForResult(video, TAKE_VIDEO);
        }
    }

    /**
     * Layout click handler that closes this activity.
     */
    public void inTrai(View v) {
        finish();
    }

    /**
     * Opens a viewer on the internal-storage images collection of MediaStore.
     */
    public void onGallery(View v) {
        Intent camera = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
        startActivity(camera);
    }

    /**
     * A folder that still holds files needs confirmation, and the dialog shows the file count; an
     * empty folder is deleted at once. The count is looked up by folder name.
     */
    public void deleteFolder(final String folderName, final String folderPath) {
        if (appFileManager.getCountFiles(folderName) > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(getString(R.string.delete_folder) + " " + appFileManager.getCountFiles(folderName) + " " + getString(R.string.files));
            builder.setTitle(folderName + " " + getString(R.string.is_not_empty));

            builder.setPositiveButton(getResources().getString(R.string.menu_delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    appFileManager.deleteFolder(folderName, folderPath);
                    updateAdapter();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            appFileManager.deleteFolder(folderName, folderPath);
            updateAdapter();
        }
    }

    public void onLang() {
        // Index 0, 1 and 2 map to "en", "ru" and "uk" in the switch below.
        final CharSequence[] items = {"English", "Русский", "Українська"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.make_you_selection);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        // setLocale starts a new instance and finishes this one. The new instance
                        // is created only after this handler returns, so the language saved two
                        // lines later is already committed when it reads preferences.
                        setLocale("en");
                        loadAdapterData();
                        preferencesManager.saveLang("en").commit();
                        break;
                    }
                    case 1: {
                        setLocale("ru");
                        loadAdapterData();
                        preferencesManager.saveLang("ru").commit();
                        break;
                    }
                    case 2: {
                        setLocale("uk");
                        loadAdapterData();
                        preferencesManager.saveLang("uk").commit();
                        break;
                    }
                    default:
                        break;
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Changes the locale in the current Resources configuration, then restarts the activity so
     * every view is inflated again with that locale.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, MainActivity.class);
        startActivity(refresh);
        finish();
    }

    /**
     * Chooses the entry path after permissions. If the init flag is 0 or no store is saved, the
     * storage dialog is shown. Otherwise the SD folder is rebuilt from the saved tree URI, if
     * there is one, before the grid loads.
     */
    private void loadingMainView() {

        isFirstStart = preferencesManager.getInit();
        useStorage = preferencesManager.getStore();
        sdPathUri = preferencesManager.getSdPathUri();

        if (isFirstStart == 0) {
            showSelectStore();
        } else if (useStorage == null) {
            showSelectStore();
        } else {
            if (preferencesManager.getSdPathUri() != null) {
                appFileManager.initSdFolderPath(DocumentFile.fromTreeUri(this, Uri.parse(sdPathUri)));
            }
            loadAdapterData();
        }
    }

    /**
     * Storage choice dialog. It is not cancelable, so the user must pick phone or card. Both
     * choices create demo folders before loading. A card without a saved URI goes to the access
     * popup instead, and the demo folders are then made in onActivityResult.
     */
    private void showSelectStore() {
        final Dialog alert = new Dialog(this);
        final LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_storage, null);
        final LinearLayout card_store = view.findViewById(R.id.card_store);
        final LinearLayout phone_store = view.findViewById(R.id.phone_store);
        card_store.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appFileManager.canUseSdCard() && preferencesManager.getSdPathUri() != null) {
                    preferencesManager.saveStore("card").commit();
                    appFileManager.initStoragePath();
                    AppFileManager.setUseSdCard(true);
                    appFileManager.createDemoFolders();
                    loadAdapterData();
                } else {
                    showRootSdCarPopup();
                }
                alert.cancel();
            }

        });
        phone_store.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                preferencesManager.saveStore("local").commit();
                AppFileManager.setUseSdCard(false);
                appFileManager.createDemoFolders();
                loadAdapterData();
                alert.cancel();
            }
        });

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(view);
        alert.setCancelable(false);
        alert.show();
    }

    public void showFolderPopup(final String folderName) {
        // Создаем объект всплывающего окна
        final Dialog alert = new Dialog(this);
        // Создаем View для создания всплывающего окна
        final LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.folder_menu, null);
        TextView title = view.findViewById(R.id.title_folder_header);
        title.setText(folderName);
        Button photo = view.findViewById(R.id.photo),
                video = view.findViewById(R.id.video),
                remember = view.findViewById(R.id.remember);
        final CheckBox checkPhoto = view.findViewById(R.id.checkPhoto);
        final CheckBox checkVideo = view.findViewById(R.id.checkVideo);

        TextView folder_path_view = view.findViewById(R.id.folder_path);
        ImageView store_icon = view.findViewById(R.id.store_menuu_selected);
        String filter_path;
        String folder_path = folderPath;

        // The path shown is relative to the storage root. For example, local
        // "/storage/emulated/0/DCIM/Trip" shows "/DCIM/Trip". A card path on API 23+ shows only
        // the text after its last colon, and on older versions the SD folder path prefix is
        // removed.
        if (preferencesManager.getStore().equals("local")) {
            filter_path = folder_path.replaceFirst(Environment.getExternalStorageDirectory().getPath(), "");
            store_icon.setImageResource(R.drawable.store_phone);

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                filter_path = folder_path.substring(folder_path.lastIndexOf(":") + 1, folder_path.length());
            } else {
                filter_path = folder_path.replaceFirst(appFileManager.getSdFolderPath(), "");
            }

            store_icon.setImageResource(R.drawable.card_store);
        }
        folder_path_view.setText(filter_path);
        photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(folderPath, folderName);
                alert.cancel();
            }
        });
        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takeVideo(folderPath, folderName);
                alert.cancel();
            }
        });
        // The two check boxes exclude each other, because clicking one unchecks the other.
        checkPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVideo.setChecked(false);
            }
        });
        checkVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhoto.setChecked(false);
            }
        });
        // Remember saves the checked mode with writeToFile and starts that capture, so later taps
        // skip this popup. If neither box is checked, nothing happens and the dialog stays open.
        remember.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhoto.isChecked()) {
                    appFileManager.writeToFile("photo", folderPath, folderName);
                    takePhoto(folderPath, folderName);
                    alert.cancel();
                }
                if (checkVideo.isChecked()) {
                    appFileManager.writeToFile("video", folderPath, folderName);
                    takeVideo(folderPath, folderName);
                    alert.cancel();
                }
            }
        });
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(view);
        alert.setCancelable(true);
        alert.show();
    }

    /**
     * Long-press menu for a folder: rename, delete, reset mode, or move. Unlike showFolderPopup,
     * it takes the path from the passed Folder.
     */
    public void showContextMenuFolderPopup(final Folder selectFolder) {
        // Создаем объект всплывающего окна
        final Dialog menuAlert = new Dialog(this);
        // Создаем View для создания всплывающего окна
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.folder_menu_context, null);
        TextView title = view.findViewById(R.id.title_folder_header);
        title.setText(selectFolder.getName());

        Button rename = view.findViewById(R.id.rename),
                delete = view.findViewById(R.id.delete),
                reset = view.findViewById(R.id.reset),
                move = view.findViewById(R.id.move);
        TextView folder_path_view = view.findViewById(R.id.folder_path);
        ImageView store_icon = view.findViewById(R.id.store_menuu_selected);
        String filter_path;
        String folder_path = selectFolder.getPath();

        // The first storage directory is recorded as the SD name; the move button sends it as
        // ExplorerActivity's SD root.
        if (appFileManager.getStorageDirectories().length > 0) {
            AppFileManager.setTestSDCardName(appFileManager.getStorageDirectories()[0]);
        }

        if (preferencesManager.getStore().equals("local")) {
            filter_path = folder_path.replaceFirst(Environment.getExternalStorageDirectory().getPath(), "");
            store_icon.setImageResource(R.drawable.store_phone);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                filter_path = folder_path.substring(folder_path.lastIndexOf(":") + 1, folder_path.length());
            } else {
                filter_path = folder_path.replaceFirst(appFileManager.getSdFolderPath(), "");
            }
            store_icon.setImageResource(R.drawable.card_store);
        }
        folder_path_view.setText(filter_path);

        rename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rename, delete and move all refuse the video folder by its localized name and
                // show the protection notice instead.
                if (!selectFolder.getName().equals(getString(R.string.folder_video))) {
                    renameFolder(selectFolder.getPath(), selectFolder.getName());
                    menuAlert.cancel();
                } else {
                    showProtectPopup();
                }
            }
        });
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectFolder.getName().equals(getString(R.string.folder_video))) {
                    deleteFolder(selectFolder.getName(), selectFolder.getPath());
                    menuAlert.cancel();
                } else {
                    showProtectPopup();
                }
            }
        });

        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appFileManager.writeToFile("", selectFolder.getPath(), selectFolder.getName());
                menuAlert.cancel();
            }
        });
        move.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!selectFolder.getName().equals(getString(R.string.folder_video))) {
                    // ExplorerActivity gets the folder name and path plus a root: the external
                    // storage path for "local", otherwise the recorded SD name, falling back to
                    // external storage. Its answer comes back through onNewIntent.
                    moveFolderIntent = new Intent(MainActivity.this, ExplorerActivity.class);
                    moveFolderIntent.putExtra("movingFolder", selectFolder.getName());
                    moveFolderIntent.putExtra("movingFolderPath", selectFolder.getPath());

                    if (preferencesManager.getStore().equals("local")) {
                        moveFolderIntent.putExtra("internalPath", Environment.getExternalStorageDirectory().getPath());
                        Log.d("CAMERA", "internalPath: " + Environment.getExternalStorageDirectory().getPath());
                    } else {
                        if (!AppFileManager.getTestSDCardName().equals("") && AppFileManager.getTestSDCardName() != null) {
                            moveFolderIntent.putExtra("sdCardPath", AppFileManager.getTestSDCardName());
                        } else {
                            moveFolderIntent.putExtra("sdCardPath", Environment.getExternalStorageDirectory().getPath());
                        }
                    }
                    startActivity(moveFolderIntent);
                    menuAlert.cancel();
                } else {
                    showProtectPopup();
                }
            }
        });
        menuAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuAlert.setContentView(view);
        menuAlert.setCancelable(true);
        menuAlert.show();
    }

    public void onSetting(View v) {
        // Items are indexed 0 for language, 1 for FAQ and 2 for about, matching the switch below.
        final CharSequence[] items = {getApplicationContext().getResources().getString(R.string.settings_lang),
                getApplicationContext().getResources().getString(R.string.settings_faq),
                getApplicationContext().getResources().getString(R.string.settings_about),
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_settings);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        onLang();
                        break;
                    case 1:
                        showFaqPopup();
                        break;
                    case 2:
                        showAboutPopup();
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showAboutPopup() {
        // Создаем объект всплывающего окна
        final Dialog alert = new Dialog(this);
        // Создаем View для создания всплывающего окна
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.about_popup, null);

        final TextView url = view.findViewById(R.id.site_url);
        TextView rateApp = view.findViewById(R.id.rate_app);
        TextView shareApp = view.findViewById(R.id.share_app);
        url.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url.getText()));
                startActivity(intent);
            }
        });
        rateApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market scheme first; if no activity handles it,
                // ActivityNotFoundException sends the user to the web store page instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        shareApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(view);
        alert.setCancelable(true);
        alert.show();
    }

    public void showFaqPopup() {
        // Создаем объект всплывающего окна
        final Dialog alert = new Dialog(this);
        // Создаем View для создания всплывающего окна
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.faq_popup, null);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(view);
        alert.setCancelable(true);
        alert.show();
    }

    /**
     * Its only button just closes the dialog, and the folder is left as it was.
     */
    public void showProtectPopup() {//всплывающие с информацией, что запрещено удалять, редактировать данную папку
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(getString(R.string.protected_folder));
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Its OK button opens the document-tree picker on API 21+ (result handled in onActivityResult
     * for OPEN_REQUEST_CODE), otherwise shows the SD error toast, and closes the popup in both
     * cases.
     */
    public void showRootSdCarPopup() {//всплывающее окно с запросом доступа к SD карте
        final Dialog alert = new Dialog(this);
        alert.setCancelable(true);
        final LinearLayout root_view = (LinearLayout) getLayoutInflater().inflate(R.layout.storage_popup, null);
        Button root_ok = root_view.findViewById(R.id.storage_ok);
        root_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Старт менеджера выбора.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, OPEN_REQUEST_CODE);
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.sd_card_error), Toast.LENGTH_LONG).show();
                }
                alert.cancel();
            }
        });
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(root_view);
        alert.setCancelable(true);
        alert.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mAdView is null whenever loadAdapterData took the saved-language branch or has not run
        // yet, hence the checks here and in onResume and onDestroy.
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(fileExplorerReceiver);
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Same picker launch as the OK button in showRootSdCarPopup, without the explanatory dialog.
     */
    public void initRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Старт менеджера выбора.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, OPEN_REQUEST_CODE);
        } else {
            Toast.makeText(this, getString(R.string.sd_card_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ExplorerActivity replies by starting this activity with extras. Without success=true the
     * intent is ignored, and "command" selects the operation.
     */
    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);

        boolean success = data.getBooleanExtra("success", false);
        String command = data.getStringExtra("command");

        if (success) {
            switch (command) {
                case "moveFolder":
                    // Local moves run synchronously and refresh only if moveFolder returns true.
                    // Card moves on API 21+ run through DocumentFile, refreshing in the completion
                    // callback. On older versions a card move does nothing.
                    if (preferencesManager.getStore().equals("local")) {
                        selectedFolderTemp = data.getStringExtra("selectedFolderPath");
                        String movingFolderTemp = data.getStringExtra("movingFolderPath");
                        if (appFileManager.moveFolder(movingFolderTemp, selectedFolderTemp)) {
                            updateAdapter();
                            Toast.makeText(this, getString(R.string.folder_was_moved), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            selectedFolderTemp = data.getStringExtra("selectedFolderPath");
                            final String movingFolderTemp = data.getStringExtra("movingFolderPath");
                            Log.d("CAMERA", "movingFolderTemp: " + movingFolderTemp);
                            Log.d("CAMERA", "selectedFolderTemp: " + selectedFolderTemp);
                            appFileManager.moveDocumentFile(movingFolderTemp, selectedFolderTemp, this, new OnTaskCompleted() {
                                @Override
                                public void onTaskCompleted() {
                                    updateAdapter();
                                    Toast.makeText(MainActivity.this, getString(R.string.folder_was_moved), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    break;
                case "createFolder":
                    selectedFolderTemp = data.getStringExtra("selectedFolderPath");
                    String newFolderName = data.getStringExtra("newFolderName");

                    // The folder is created by file path on phone storage and as a document on the
                    // card.
                    if (preferencesManager.getStore().equals("local")) {
                        appFileManager.createFolderPath(selectedFolderTemp, newFolderName);
                    } else {
                        appFileManager.createNewFolderDocument(selectedFolderTemp, newFolderName);
                    }
                    // Reopens ExplorerActivity at the selected folder using the intent saved by
                    // the move button; NEW_TASK is added to the flags.
                    startActivity(moveFolderIntent
                            .putExtra("openFolder", selectedFolderTemp)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    break;
            }
        }
    }

}
