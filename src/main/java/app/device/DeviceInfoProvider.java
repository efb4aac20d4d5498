/*
 * Bundles the app details and the device identifier source behind DeviceIdentity, so checks and
 * reports read both from one object.
 */
package app.device;

import android.content.Context;

import app.base.Settings2;
import app.device2.InfoProvider;
import app.keystore.StorageManager;

public final class DeviceInfoProvider implements DeviceIdentity {
    public final AppDetails appDetails;
    public final InfoProvider infoProvider;

    public DeviceInfoProvider(AppDetails appDetails, InfoProvider infoProvider) {
        this.appDetails = appDetails;
        this.infoProvider = infoProvider;
    }

    /**
     * Each call builds a new AppDetails and InfoProvider; nothing is cached, so two calls give two
     * providers sharing only the given storage manager and lists.
     */
    public static DeviceInfoProvider getInstance(StorageManager storageManager, Context context, Settings2.Lists lists) {
        return new DeviceInfoProvider(new AppDetails(context, lists), new InfoProvider(context, storageManager));
    }

    @Override
    public AppDetails getAppDetails() {
        return appDetails;
    }

    @Override
    public InfoProvider getInfoProvider() {
        return infoProvider;
    }
}
