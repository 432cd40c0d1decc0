/*
 * Thin wrappers over android.util.Log for the verbose, debug, warn and error levels. Each level
 * takes either a Class, whose simple name becomes the tag, or an explicit tag string.
 */
package com.renmebex.explorer.framework.common.utils;

import android.support.annotation.NonNull;
import android.util.Log;

public class LogUtils {
    /**
     * getSimpleName drops the package, so passing FileTree logs under the tag "FileTree".
     */
    public static void v(@NonNull Class c, String content){
        Log.v(c.getSimpleName(), content);
    }

    public static void v(@NonNull String type, @NonNull String content){
        Log.v(type, content);
    }

    public static void d(@NonNull Class c, String content){
        Log.d(c.getSimpleName(), content);
    }

    public static void d(@NonNull String type, @NonNull String content){
        Log.d(type, content);
    }

    public static void w(@NonNull Class c, String content){
        Log.w(c.getSimpleName(), content);
    }

    public static void w(@NonNull String type, @NonNull String content){
        Log.w(type, content);
    }

    public static void e(@NonNull Class c, String content){
        Log.e(c.getSimpleName(), content);
    }

    public static void e(@NonNull String type, @NonNull String content){
        Log.e(type, content);
    }


}
