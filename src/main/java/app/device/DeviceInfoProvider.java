package app.device;

import android.content.Context;

import app.base.Settings2;
import app.device2.InfoProvider;
import app.keystore.StorageManager;

public final class DeviceInfoProvider implements DeviceIdentity {
    public final AppDetails primaryId;
    public final InfoProvider secondaryId;

    public DeviceInfoProvider(AppDetails primaryId, InfoProvider secondaryId) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    public static DeviceInfoProvider getInstance(StorageManager storageManager, Context context, Settings2.Lists lists) {
        return new DeviceInfoProvider(new AppDetails(context, lists), new InfoProvider(context, storageManager));
    }

    @Override
    public AppDetails getPrimaryId() {
        return primaryId;
    }

    @Override
    public InfoProvider getSecondaryId() {
        return secondaryId;
    }
}
