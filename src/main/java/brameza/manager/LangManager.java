/*
 * Reads the device's default language and pushes a new locale into the system-wide configuration
 * through reflection on hidden framework classes. changeLocale fetches the activity manager
 * object, edits its current Configuration in place, then hands that same object back for update.
 */
package brameza.manager;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class LangManager {
    public static String getDefaultLang() {
        // Returns only the language code, for example "fr" when the default locale is fr_CA.
        return Locale.getDefault().getLanguage();
    }

    public static void changeLocale(Locale locale) {
        try {
            Class<?> amnClass = Class.forName("android.app.ActivityManagerNative");
            @SuppressLint("PrivateApi") Method getDefault = amnClass.getMethod("getDefault");
            // getDefault is static, so the object passed as the receiver is ignored.
            Object amn = getDefault.invoke(amnClass);

            @SuppressLint("PrivateApi") Method getConfiguration = amn.getClass().getMethod("getConfiguration");
            Configuration configuration = (Configuration) getConfiguration.invoke(amn);

            Field localeField = configuration.getClass().getDeclaredField("locale");

            // Both fields are changed on the fetched Configuration before updateConfiguration, so
            // that one call carries the new values.
            localeField.set(configuration, locale);

            Field userSetLocaleField = configuration.getClass().getDeclaredField("userSetLocale");

            userSetLocaleField.setBoolean(configuration, true);

            @SuppressLint("PrivateApi") Method updateConfiguration = amn.getClass().getMethod("updateConfiguration", Configuration.class);
            updateConfiguration.invoke(amn, configuration);
            Log.i("CameraApp", "send change locale request");
        } catch (Exception e) {
            // Any reflection or permission failure is only logged, and callers get no sign that
            // the locale stayed the same.
            Log.e("CameraApp", "change locale error:", e);
        }
    }
}
