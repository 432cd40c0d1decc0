/*
 * Holds one static Activity reference that any class can read or set.
 */
package brameza.config;

import android.app.Activity;

public class AppConfiguration {
    public static Activity MAIN_ACTIVITY;
}
