package app.device;

import app.device2.InfoProvider;

/**
 * What the checks know of the app (primary) and of the device (secondary).
 */
public interface DeviceIdentity {

    AppDetails getPrimaryId();

    InfoProvider getSecondaryId();
}
