package app.device;

import app.device2.InfoProvider;

/**
 * What the checks know of the app and of the device.
 */
public interface DeviceIdentity {

    AppDetails getAppDetails();

    /**
     * Source of the device identifier: the Android id or the installation id.
     */
    InfoProvider getInfoProvider();
}
