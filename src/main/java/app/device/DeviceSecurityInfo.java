/*
 * Builds a fresh JSON snapshot on every toJson call: package name, SDK level, maker, model, lock
 * state and the external id, so each report reads current values.
 */
package app.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import device.ExternalIdStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's state and the app's user, as the payload and the reports carry them.
 */
public final class DeviceSecurityInfo {
    public final Context context;

    public DeviceSecurityInfo(Context context) {
        this.context = context;
    }

    public JSONObject toJson() throws JSONException {
        // The keyguard service may be missing; deviceSecure is then written as false instead of
        // the call failing.
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return new JSONObject()
                .put("packageName", context.getPackageName())
                .put("sdkInt", Build.VERSION.SDK_INT)
                .put("manufacturer", Build.MANUFACTURER)
                .put("model", Build.MODEL)
                .put("deviceSecure", keyguard != null && keyguard.isDeviceSecure())
                .put("externalId", new ExternalIdStore(context).get());
    }
}
