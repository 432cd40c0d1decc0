/*
 * Typed wrapper over one SharedPreferences store for the folder list, language, init marker,
 * storage choice and SD card URI. When a key is absent the getters return defaults: null for the
 * string values except store, which gives "local", and 0 for init. Each save method stages one
 * change on a fresh Editor and returns it without writing. The caller must call apply() or
 * commit() on that Editor for the value to persist.
 */
package brameza.manager;

import android.content.SharedPreferences;

public class PreferencesManager {
    public static final String KEY_FOLDERS_LIST = "key.folders.list";
    public static final String KEY_LANG = "key.lang";
    public static final String KEY_INIT = "key.init";
    public static final String KEY_SD_URI = "key.sd.uri";
    public static final String KEY_STORE = "key.store";

    final SharedPreferences sp;

    public PreferencesManager(SharedPreferences sp) {
        this.sp = sp;
    }

    public String getFoldersList() {
        return sp.getString(KEY_FOLDERS_LIST, null);
    }

    public SharedPreferences.Editor saveFolderList(String folderList) {
        return sp.edit().putString(KEY_FOLDERS_LIST, folderList);
    }

    public String getLang() {
        return sp.getString(KEY_LANG, null);
    }

    public SharedPreferences.Editor saveLang(String lang) {
        return sp.edit().putString(KEY_LANG, lang);
    }

    public Integer getInit() {
        // The primitive int is boxed, so the result is never null.
        return sp.getInt(KEY_INIT, 0);
    }

    public SharedPreferences.Editor saveInit(int init) {
        return sp.edit().putInt(KEY_INIT, init);
    }

    public String getStore() {
        return sp.getString(KEY_STORE, "local");
    }

    public SharedPreferences.Editor saveStore(String store) {
        return sp.edit().putString(KEY_STORE, store);
    }

    public String getSdPathUri() {
        return sp.getString(KEY_SD_URI, null);
    }

    public SharedPreferences.Editor saveSdCardUri(String sdCardUri) {
        return sp.edit().putString(KEY_SD_URI, sdCardUri);
    }
}
