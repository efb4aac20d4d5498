/*
 * Opens the library's private preferences file, which PublicKeyStore also uses, and holds one
 * IdStore that creates and keeps a random installation id on first request.
 */
package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The library's own preferences file, kept across runs.
 */
public final class StorageManager {
    public static final String PREFS_NAME = "security_storage";
    public static final String KEY_INSTALLATION_ID = "installation_id";

    public final IdStore idStore;

    public StorageManager(Context context) {
        this.idStore = new IdStore(preferences(context));
    }

    public static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE limits the file to this app; every caller with the same name gets the same
        // file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public IdStore getIdStore() {
        return idStore;
    }

    /**
     * Id of this installation, made on first use.
     */
    public static final class IdStore {
        public final SharedPreferences preferences;

        public IdStore(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /**
         * Synchronized so two threads on one IdStore can't each create a different id; separate
         * IdStore instances do not share this lock.
         */
        public synchronized String getId() {
            String id = preferences.getString(KEY_INSTALLATION_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the new id is stored before it is returned and
                // later calls read it back.
                preferences.edit().putString(KEY_INSTALLATION_ID, id).commit();
            }
            return id;
        }
    }
}
