package com.renmebex.explorer.filetree;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The folders below one root: the visible sub-folders of a folder, and its parent within the root.
 */
public class FileTree {
    private final File root;

    public FileTree(String rootPath) {
        root = new File(rootPath);
    }

    /**
     * Sub-folders of the given folder sorted by name, hidden ones left out; empty when it cannot
     * be listed.
     */
    public List<File> listFolders(String path) {
        List<File> folders = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    folders.add(file);
                }
            }
        }
        Collections.sort(folders, new Comparator<File>() {
            @Override
            public int compare(File folder1, File folder2) {
                return folder1.getName().compareToIgnoreCase(folder2.getName());
            }
        });
        return folders;
    }

    /**
     * The parent of the given folder, or null for the root and for anything outside it.
     */
    public String getParent(String path) {
        File folder = new File(path);
        if (folder.equals(root) || !folder.getPath().startsWith(root.getPath() + File.separator)) {
            return null;
        }
        return folder.getParent();
    }
}
