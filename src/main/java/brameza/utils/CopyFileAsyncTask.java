/*
 * Copies a document-tree folder into a destination folder on a background thread, then deletes the
 * source, so the whole operation acts as a move. onPreExecute shows a progress dialog and
 * doInBackground runs the recursive copy. onPostExecute deletes the source and notifies the
 * listener only if no step set the failed flag. copy, copyFile and copyFolder all share that one
 * flag across the whole tree.
 */
package brameza.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFileAsyncTask extends AsyncTask<Uri, Void, DocumentFile> {
    private DocumentFile mSourceDirectory;
    private DocumentFile mDestDirectory;
    private Context mContext;
    private ProgressDialog progressDialog;
    private OnTaskCompleted listener;
    // Set when a folder or file could not be copied; the source is then kept.
    private boolean failed;

    public CopyFileAsyncTask(DocumentFile sourceDirectory, DocumentFile destDirectory, Context context, OnTaskCompleted listener) {
        mDestDirectory = destDirectory;
        mSourceDirectory = sourceDirectory;
        mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Moving...");
        progressDialog.show();

    }

    @Override
    protected DocumentFile doInBackground(Uri... params) {
        // The Uri arguments are never read, but at least one must be passed to execute() or
        // nothing is copied; the result is null either way.
        if (params.length > 0) {
            copy(mSourceDirectory, mDestDirectory);

            return null;
        }
        return null;
    }

    /**
     * Recreates source as a child of destination with the same name, reusing an existing entry of
     * that name so that contents merge. It then walks the children, streaming files and recursing
     * into directories. For example, copying Photos into Backup gives Backup/Photos holding the
     * same subtree.
     */
    void copy(DocumentFile source, DocumentFile destination) {
        DocumentFile targetDirectory;
        if (destination.findFile(source.getName()) == null) {
            targetDirectory = destination.createDirectory(source.getName());
        } else {
            targetDirectory = destination.findFile(source.getName());
        }
        // Creation can return null; the flag then keeps the source from being deleted, and this
        // folder's children are skipped.
        if (targetDirectory == null) {
            failed = true;
            return;
        }

        for (DocumentFile file : source.listFiles()) {
            if (file.isFile()) {
                copyFile(file, targetDirectory);
            } else if (file.isDirectory()) {
                copyFolder(file, targetDirectory);
               // The recursive call finds the directory that copyFolder just made through findFile
               // and fills it.
               copy(file, targetDirectory);
            }
        }
    }

    void copyFile(DocumentFile file, DocumentFile dest) {
            DocumentFile newFile = dest.createFile(file.getType(), file.getName());
        // A null result means the destination could not create the file, so this file is skipped
        // and the move is marked failed.
        if (newFile == null) {
            failed = true;
            return;
        }
        try {
            InputStream in = mContext.getContentResolver().openInputStream(file.getUri());
            OutputStream out = mContext.getContentResolver().openOutputStream(newFile.getUri());

            try {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // The loop streams 1024-byte chunks until read stops returning data; a 2500-byte
                // file is written as 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }catch (IOException e) {
                e.printStackTrace();
                failed = true;
                // The partial copy is removed so that the destination does not keep a truncated
                // file.
                newFile.delete();
            }
            finally {
                try {
                    out.close();
                    in.close();
                }catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
            }

        } catch (FileNotFoundException e) {
            // This is thrown when either stream cannot be opened; the newly created empty file is
            // then deleted.
            e.printStackTrace();
            failed = true;
            newFile.delete();
        }
    }

    DocumentFile copyFolder(DocumentFile file, DocumentFile destination) {
        return destination.createDirectory(file.getName());
    }

    @Override
    protected void onPostExecute(DocumentFile document) {
        super.onPostExecute(document);
        // A single failure anywhere in the tree keeps the entire source; on success the source is
        // deleted before the listener runs.
        if (!failed) {
            mSourceDirectory.delete();
            listener.onTaskCompleted();
        }
        // The dialog is dismissed whether or not the move succeeded.
        progressDialog.dismiss();
    }
}
