/*
 * Tests of the external id store, the device-binding module and the AppVerifier checks against
 * configured lists. They run with a broadcasting config, so findings arrive as threat keys.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import app.base.RemoteConfig;
import app.base.SecurityGuard2;
import app.integrity2.AppVerifier;

import com.zallador.talsec_security.security.api.Talsec;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Before
    public void arrange() throws Exception {
        Host.arrangeDevice();
        Host.use(Host.config(Host.BROADCAST));
    }

    /**
     * The id is stored and removed through Talsec without calling start. The same guard's payload
     * shows the change, since toJson reads the store on every call.
     */
    @Test
    public void externalIdIsKeptAndRemovedWithoutStart() throws Exception {
        Talsec.storeExternalId(Host.app(), "user-7");
        SecurityGuard2 guard = new SecurityGuard2(Host.app());
        assertEquals("user-7", guard.guard.payloadRequest.toJson().getJSONObject("device").getString("externalId"));
        Talsec.removeExternalId(Host.app());
        assertFalse(guard.guard.payloadRequest.toJson().getJSONObject("device").has("externalId"));
    }

    /**
     * Sets ANDROID_ID, initializes a fresh guard's key store manager, then idles the main looper.
     * The idle lets posted work and threat delivery finish before the collected keys are returned.
     */
    public static List<String> bindingRun(String deviceId) {
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        List<String> threats = Host.receiveThreats();
        new SecurityGuard2(Host.app()).guard.registry.keyStoreManager.initialize(Host.app());
        shadowOf(Looper.getMainLooper()).idle();
        return threats;
    }

    /**
     * The first id is recorded without a report and repeating it stays quiet. Only a different id
     * makes the binding module report its key once.
     */
    @Test
    public void anotherDeviceIdIsReportedByTheBindingModule() {
        assertEquals(0, bindingRun("device-a").size());
        assertEquals(0, bindingRun("device-a").size());
        assertEquals(List.of(RemoteConfig.KEY_DEVICE_BINDING), bindingRun("device-b"));
    }

    @Test
    public void appChecksCompareWithTheConfiguredLists() throws Exception {
        // Base64 of the SHA-256 of bytes 1, 2, 3; the null result below shows the test app signs
        // with those bytes.
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(new byte[]{1, 2, 3}));
        assertNull(AppVerifier.getSigningInfo(Host.app(), new String[]{hash}));
        assertEquals(hash, AppVerifier.getSigningInfo(Host.app(), new String[]{"other"}).first);
        assertNull(AppVerifier.checkAllowedPackages(Host.app(), new String[]{Host.PACKAGE}));
        assertEquals(Host.PACKAGE, AppVerifier.checkAllowedPackages(Host.app(), new String[0]));
        // With no installer set, the store check gives null even against an empty allowed list.
        assertNull(AppVerifier.checkInstallerStore(Host.app(), new String[0]));
        Host.app().getPackageManager().setInstallerPackageName(Host.PACKAGE, "com.example.store");
        assertNull(AppVerifier.checkInstallerStore(Host.app(), new String[]{"com.example.store"}));
        assertEquals("com.example.store", AppVerifier.checkInstallerStore(Host.app(), new String[]{"com.example.other"}));
    }
}
