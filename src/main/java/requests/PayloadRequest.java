/*
 * Holds a device identity and its security facts and builds their JSON on demand, reading the
 * identifier and installer afresh on each toJson call and nesting the security info's own JSON
 * under "device".
 */
package requests;

import app.device.DeviceIdentity;
import app.device.DeviceSecurityInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app and device data that the cryptogram and the reports carry.
 */
public final class PayloadRequest {
    public final DeviceIdentity identity;
    public final DeviceSecurityInfo securityInfo;

    public PayloadRequest(DeviceIdentity identity, DeviceSecurityInfo securityInfo) {
        this.identity = identity;
        this.securityInfo = securityInfo;
    }

    /**
     * Because JSONObject.put with a null value drops the key, an app with no installer yields no
     * "installer" field.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("deviceId", identity.getInfoProvider().getIdentifier())
                .put("installer", identity.getAppDetails().getInstaller())
                .put("device", securityInfo.toJson());
    }
}
