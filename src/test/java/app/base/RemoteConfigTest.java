/*
 * Tests of how RemoteConfig parses reaction levels, per-key getters, lists and defaults, and of
 * how SecurityGuard loads its configuration from the host's asset and caches it.
 */
package app.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * The four hidden level texts map to 3, 2, 1 and 0. Any other non-empty text also maps to 3,
     * as "e" shows. An empty text, a missing key or a null object gives null.
     */
    @Test
    public void levelsMapToReactions() throws Exception {
        JSONObject range = new JSONObject().put("a", "A12CC6E0").put("b", "A924C6E002BFA73597E1F9AB8A")
                .put("c", "A924C6E002BFA735").put("d", "A322C4E312BB").put("e", "other").put("f", "");
        assertEquals(Integer.valueOf(3), RemoteConfig.parseLevel(range, "a"));
        assertEquals(Integer.valueOf(2), RemoteConfig.parseLevel(range, "b"));
        assertEquals(Integer.valueOf(1), RemoteConfig.parseLevel(range, "c"));
        assertEquals(Integer.valueOf(0), RemoteConfig.parseLevel(range, "d"));
        assertEquals(Integer.valueOf(3), RemoteConfig.parseLevel(range, "e"));
        assertNull(RemoteConfig.parseLevel(range, "f"));
        assertNull(RemoteConfig.parseLevel(range, "missing"));
        assertNull(RemoteConfig.parseLevel(null, "a"));
    }

    /**
     * Each key gets a different level, so a getter that read another key's field would return the
     * wrong number.
     */
    @Test
    public void eachGetterGivesTheFieldOfItsOwnKey() throws Exception {
        JSONObject range = new JSONObject();
        String[] levels = {"A12CC6E0", "A924C6E002BFA73597E1F9AB8A", "A924C6E002BFA735", "A322C4E312BB"};
        String[] keys = {RemoteConfig.KEY_SIGNATURE, RemoteConfig.KEY_TAMPER, RemoteConfig.KEY_STORE, RemoteConfig.KEY_DEVICE_BINDING};
        for (int i = 0; i < keys.length; i++) {
            range.put(keys[i], levels[i]);
        }
        RemoteConfig config = new RemoteConfig(new JSONObject().put(RemoteConfig.KEY_REACTIONS, range));
        assertEquals(Integer.valueOf(3), config.getSignatureReaction());
        assertEquals(Integer.valueOf(2), config.getTamperReaction());
        assertEquals(Integer.valueOf(1), config.getStoreReaction());
        assertEquals(Integer.valueOf(0), config.getDeviceBindingReaction());
    }

    /**
     * Empty items are dropped, so [a, "", b] becomes [a, b]. A list holding only "" comes back
     * null, not empty. An empty name is kept as "", while a missing name gives the hidden default.
     */
    @Test
    public void arraysDropEmptyItemsAndMissingSectionsGiveDefaults() throws Exception {
        JSONObject levels = new JSONObject().put(RemoteConfig.KEY_PACKAGE_NAMES, new JSONArray().put("a").put("").put("b"))
                .put(RemoteConfig.KEY_CERTIFICATE_HASHES, new JSONArray().put(""));
        RemoteConfig config = new RemoteConfig(new JSONObject().put(RemoteConfig.KEY_LISTS, levels)
                .put(RemoteConfig.KEY_NAME, ""));
        assertArrayEquals(new String[]{"a", "b"}, config.getPackageNames());
        assertNull(config.getCertificateHashes());
        assertEquals("", config.getName());
        RemoteConfig empty = new RemoteConfig(new JSONObject());
        assertNull(empty.getDebuggerReaction());
        assertNull(empty.getEndpoint());
        assertNull(empty.getPackageNames());
        assertEquals("DA4BBA8270", empty.getName());
        SecurityGuard settings = new SecurityGuard(empty);
        // the checks loop over the lists, so missing lists are empty arrays
        assertEquals(0, settings.getHashes().length);
        assertEquals(0, settings.getPackageNames().length);
        // Without any configuration the detail is not trusted.
        assertEquals(false, settings.getDetail().isTrusted());
    }

    /**
     * Checks three things: the first getInstance reads the host asset, a second call returns the
     * same object, and a context with no config asset reads as an empty object.
     */
    @Test
    public void configurationComesFromTheHostAssetAndAMissingOneGivesDefaults() {
        // The cached instance is cleared so getInstance reads the asset again instead of reusing
        // one from an earlier test.
        SecurityGuard.instance = null;
        Settings2 settings = SecurityGuard.getInstance(Host.app());
        assertEquals(Integer.valueOf(1), settings.getReactions().getDebuggerReaction());
        assertArrayEquals(new String[]{Host.PACKAGE}, settings.getLists().getPackageNames());
        assertEquals(settings, SecurityGuard.getInstance(Host.app()));
        // Only getAssets is overridden, pointing at the system assets, which hold no config file.
        ContextWrapper noAsset = new ContextWrapper(Host.app()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertEquals(0, SecurityGuard.readConfig(noAsset).length());
    }
}
