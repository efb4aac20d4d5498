package app.device2;

import android.content.Context;
import android.provider.Settings;

import app.keystore.StorageManager;

/**
 * Identifies the device: its Android id, which stays the same across runs, or where it has none,
 * this installation's id.
 */
public final class InfoProvider {
    public final Context context;
    public final StorageManager storageManager;

    public InfoProvider(Context context, StorageManager storageManager) {
        this.context = context;
        this.storageManager = storageManager;
    }

    public String getIdentifier() {
        // ANDROID_ID can be null. The installation id then stands in, and clearing the app's data
        // replaces it.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : storageManager.getIdStore().getId();
    }
}
