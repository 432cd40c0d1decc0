/*
 * Mutable holder for one page's state: its mode, icon, title, fragment, current string and file
 * tree, all public fields.
 */
package com.renmebex.explorer.model;

import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;

import com.renmebex.explorer.filetree.FileTree;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PageInfo {

    public PageInfo() {

    }

    @PageMode
    public int mode;
    public static final int MODE_BROWSE = 1;
    public static final int MODE_COPY = 1 << 1;

    public String icon;
    public String title;
    public Fragment fragment;
    public String current;
    public FileTree fileTree;


    /**
     * Retained only in source, so lint can flag mode values other than MODE_BROWSE (1) and
     * MODE_COPY (2).
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_BROWSE, MODE_COPY})
    public @interface PageMode {

    }
}
