/*
 * Shows the sub-folders of one folder below a root path, lets the user walk down by tapping and up
 * with Back, and sends the folder shown as the target of a move or of a new folder. onCreate
 * builds the PageInfo with a FileTree over the root before the first showFolder, because every
 * later step reads pageInfo.fileTree and pageInfo.current. showFolder fills folders and
 * folderAdapter in the same order, so a tapped list position indexes folders directly. Both
 * buttons end in sendResult, which broadcasts the result and closes the explorer.
 */
package com.renmebex.explorer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmebex.explorer.filetree.FileTree;
import com.renmebex.explorer.framework.common.utils.LogUtils;
import com.renmebex.explorer.model.PageInfo;

import java.io.File;
import java.util.List;

import brameza.cameraapp.R;

/**
 * Lets the user pick the folder that a folder is moved to, or make a new folder there. The choice
 * goes back as the OPERATION_FINISHED broadcast that MainActivity's FileExplorerReceiver handles.
 */
public class ExplorerActivity extends Activity {
    public static final String ACTION_OPERATION_FINISHED = "brameza.cameraapp.action.OPERATION_FINISHED";

    private PageInfo pageInfo;
    private List<File> folders;
    private TextView pathView;
    private ArrayAdapter<String> folderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer);
        Intent intent = getIntent();
        // One of the two extras must be set; internalPath wins when both are present, and the
        // FileTree root never changes afterwards, so Back stops there.
        String root = intent.hasExtra("internalPath") ? intent.getStringExtra("internalPath") : intent.getStringExtra("sdCardPath");

        pageInfo = new PageInfo();
        pageInfo.mode = PageInfo.MODE_COPY;
        // The moving folder's name, such as Notebook, becomes the window title.
        pageInfo.title = intent.getStringExtra("movingFolder");
        pageInfo.fileTree = new FileTree(root);
        setTitle(pageInfo.title);

        pathView = findViewById(R.id.explorer_path);
        folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.explorer_list);
        list.setAdapter(folderAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into folders because showFolder adds the names to the
                // adapter in the same order.
                showFolder(folders.get(position).getPath());
            }
        });
        findViewById(R.id.explorer_move_here).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = operationFinished("moveFolder");
                // The source path is passed through from the starting intent, since the explorer
                // itself only knows the target.
                result.putExtra("movingFolderPath", getIntent().getStringExtra("movingFolderPath"));
                sendResult(result);
            }
        });
        findViewById(R.id.explorer_new_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askNewFolderName();
            }
        });

        // openFolder lets the explorer reopen deeper than the root, for example at root/Pictures
        // after a new folder was made there; Back still climbs to the root because the tree's root
        // is unchanged.
        String openFolder = intent.getStringExtra("openFolder");
        showFolder(openFolder != null ? openFolder : root);
    }

    private void showFolder(String path) {
        LogUtils.d(ExplorerActivity.class, "show " + path);
        // current is set first, since Back and operationFinished read it; a folder that cannot be
        // listed shows an empty list but still becomes current.
        pageInfo.current = path;
        pathView.setText(path);
        folders = pageInfo.fileTree.listFolders(path);
        folderAdapter.clear();
        for (File folder : folders) {
            folderAdapter.add(folder.getName());
        }
    }

    /**
     * Back goes up one folder, and closes the explorer at the root.
     */
    @Override
    public void onBackPressed() {
        // With root /storage, the folder /storage/Pictures gives /storage, while /storage itself
        // gives null and the activity closes.
        String parent = pageInfo.fileTree.getParent(pageInfo.current);
        if (parent == null) {
            super.onBackPressed();
        } else {
            showFolder(parent);
        }
    }

    private void askNewFolderName() {
        final EditText edittext = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.explorer_new_folder)
                .setMessage(R.string.write_folder_name)
                .setView(edittext)
                .setPositiveButton(R.string.alert_create, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent result = operationFinished("createFolder");
                        // The name is trimmed but not checked here, so an empty name goes out as
                        // it is.
                        result.putExtra("newFolderName", edittext.getText().toString().trim());
                        sendResult(result);
                    }
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .show();
    }

    /**
     * The result for the folder shown; success is false when that folder cannot be written.
     */
    private Intent operationFinished(String command) {
        // canWrite is false for a folder that no longer exists, so a folder deleted while it is
        // shown yields success false.
        return new Intent(ACTION_OPERATION_FINISHED)
                .putExtra("success", new File(pageInfo.current).canWrite())
                .putExtra("command", command)
                .putExtra("selectedFolderPath", pageInfo.current);
    }

    private void sendResult(Intent result) {
        LogUtils.d(ExplorerActivity.class, result.getStringExtra("command") + " in " + pageInfo.current);
        sendBroadcast(result);
        // finish follows the broadcast, so the explorer closes whatever the receiver does with the
        // result.
        finish();
    }
}
