package device;

import android.content.Context;
import android.content.SharedPreferences;

import app.keystore.StorageManager;

/**
 * The host's id for the app's user, kept across runs; reports and the cryptogram carry it.
 */
public final class ExternalIdStore {
    public static final String KEY_EXTERNAL_ID = "external_id";

    public final SharedPreferences preferences;

    public ExternalIdStore(Context context) {
        this.preferences = StorageManager.preferences(context);
    }

    /**
     * With the SharedPreferences API, putting a null value removes the key, the same as calling
     * remove().
     */
    public void save(String externalId) {
        // commit() writes before returning, so an immediate read sees the value.
        preferences.edit().putString(KEY_EXTERNAL_ID, externalId).commit();
    }

    public void remove() {
        preferences.edit().remove(KEY_EXTERNAL_ID).commit();
    }

    public String get() {
        // Returns null when nothing was saved or after remove().
        return preferences.getString(KEY_EXTERNAL_ID, null);
    }
}
