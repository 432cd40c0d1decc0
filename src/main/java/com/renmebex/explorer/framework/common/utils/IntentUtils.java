/*
 * Prepares an Intent for startActivity: a non-null context that is not an Activity gets
 * FLAG_ACTIVITY_NEW_TASK, because it has no task of its own to start into.
 */
package com.renmebex.explorer.framework.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    public static void wrapIntentForStartActivity(Context from, Intent target) {
        //from不为空且是非activity对象时，需要加Intent.FLAG_ACTIVITY_NEW_TASK
        if (from != null && !(from instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

    }
}
