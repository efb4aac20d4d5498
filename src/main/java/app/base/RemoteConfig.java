/*
 * Reads a JSON object into an immutable snapshot. The name sits at the top level, the string
 * arrays in one nested object, the reaction levels in a second and the reporting endpoint and key
 * in a third. A nested object that is missing or not an object makes its fields null instead of
 * throwing, because each helper returns null for a null source. parseLevel turns each reaction
 * into an Integer from 0 to 3.
 */
package app.base;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Configuration values read from a JSON object.
 */
public final class RemoteConfig {

    /**
     * Each reaction is null when its section or value is missing or empty, and otherwise lies
     * between 0 and 3.
     */
    public final Integer rootReaction;
    public final Integer debuggerReaction;
    public final Integer tamperReaction;
    public final Integer signatureReaction;
    public final Integer deviceLockReaction;
    public final Integer storeReaction;
    public final Integer deviceBindingReaction;
    public final Integer hookReaction;
    public final String endpoint;
    public final String apiKey;
    public final String name;
    public final String[] packageNames;
    public final String[] certificateHashes;

    /**
     * Creates a new snapshot of configuration values extracted from the provided JSON object.
     *
     * @param source JSON object to read
     */
    public RemoteConfig(final JSONObject source) {
        // source must be non-null, since it is dereferenced at once. KEY_NAME is already set here,
        // because static fields are initialized when the class loads, before any constructor runs.
        name = source.optString(KEY_NAME, StringDecoder.decrypt("DA4BBA8270"));
        // optJSONObject returns null for a missing key or a non-object value, and the helpers
        // below take that null as "absent".
        final JSONObject lists = source.optJSONObject(StringDecoder.decrypt("8B0BEEDE2F9780"));
        packageNames = parseStringArray(lists, StringDecoder.decrypt("9A04E9C721998130D0C7D594"));
        certificateHashes = parseStringArray(lists, StringDecoder.decrypt("8900F8D829988D1DD0DED5AFA704920494"));
        final JSONObject reactions = source.optJSONObject(StringDecoder.decrypt("9800EBCF34978B10C2"));
        rootReaction = parseLevel(reactions, StringDecoder.decrypt("9A17E3DA29928119D4CEF184A5128912"));
        debuggerReaction = parseLevel(reactions, StringDecoder.decrypt("8E00E8D927"));
        tamperReaction = parseLevel(reactions, StringDecoder.decrypt("990CE7D92C9F9011C3"));
        signatureReaction = parseLevel(reactions, StringDecoder.decrypt("8B15FAE52E8A8119C3C3C49E"));
        deviceLockReaction = parseLevel(reactions, StringDecoder.decrypt("820AE5C733"));
        storeReaction = parseLevel(reactions, StringDecoder.decrypt("9F0BE5CA26978717D0C6E393A9059F"));
        deviceBindingReaction = parseLevel(reactions, StringDecoder.decrypt("8E00FCC5239BA617DFCED989A1"));
        hookReaction = parseLevel(reactions, StringDecoder.decrypt("8507ECD9339D850AD8C5DEAEB5048F0494"));
        final JSONObject reporting = source.optJSONObject(StringDecoder.decrypt("8F0BEEDC2F978A0AC2"));
        // Null when the reporting section is absent or the value is an empty string.
        endpoint = optNonEmptyString(reporting, StringDecoder.decrypt("8B0BEEDE2F978032DECDD78EA810AF138B"));
        apiKey = optNonEmptyString(reporting,
                StringDecoder.decrypt("8BBA9F7E5808E967F21536E7E3045C52E8089897D31D77F3CC8BB6"));
    }

    public final Integer getRootReaction() {
        return rootReaction;
    }

    public final String getEndpoint() {
        return endpoint;
    }

    public final String getName() {
        return name;
    }

    public final String getApiKey() {
        return apiKey;
    }

    public final Integer getDeviceLockReaction() {
        return deviceLockReaction;
    }

    public final Integer getSignatureReaction() {
        return signatureReaction;
    }

    public final String[] getPackageNames() {
        return packageNames;
    }

    public final Integer getStoreReaction() {
        return storeReaction;
    }

    public final Integer getDeviceBindingReaction() {
        return deviceBindingReaction;
    }

    public final Integer getHookReaction() {
        return hookReaction;
    }

    public final Integer getDebuggerReaction() {
        return debuggerReaction;
    }

    public final Integer getTamperReaction() {
        return tamperReaction;
    }

    public final String[] getCertificateHashes() {
        return certificateHashes;
    }

    /**
     * Returns null, never an empty array, when the source or array is missing or when every item
     * is empty. Empty items are skipped, so ["a", "", "b"] gives {"a", "b"} and ["", ""] gives
     * null.
     */
    public static String[] parseStringArray(final JSONObject source, final String key) {
        if (source == null)
            return null;
        final JSONArray arr = source.optJSONArray(key);
        List<String> list = new ArrayList<>();
        if (arr != null) {
            for (int k = 0; k < arr.length(); k++) {
                final String item = arr.optString(k);
                if (item != null && !item.isEmpty())
                    list.add(item);
            }
        }
        if (list.isEmpty())
            return null;
        return list.toArray(new String[list.size()]);
    }

    /**
     * optString yields an empty string for a missing key, and this method maps that to null.
     */
    public static String optNonEmptyString(final JSONObject source, final String key) {
        if (source == null)
            return null;
        final String value = source.optString(key);
        return value.isEmpty() ? null : value;
    }

    /**
     * Four recognized strings map to 3, 2, 1 and 0. A missing or empty value gives null.
     */
    public static Integer parseLevel(final JSONObject source, final String key) {
        if (source == null)
            return null;
        final String value = source.optString(key);
        if (value == null || value.isEmpty())
            return null;
        if (value.equals(StringDecoder.decrypt("A12CC6E0")))
            return 3;
        if (value.equals(StringDecoder.decrypt("A924C6E002BFA73597E1F9AB8A")))
            return 2;
        if (value.equals(StringDecoder.decrypt("A924C6E002BFA735")))
            return 1;
        if (value.equals(StringDecoder.decrypt("A322C4E312BB")))
            return 0;
        // Any other non-empty value also gives 3, so "xyz" is treated the same as the first
        // recognized string.
        return 3;
    }

    // region JSON keys
    public static final String KEY_NAME = StringDecoder.decrypt("890AE4CA2999B21BC3D9D988A8");
    public static final String KEY_LISTS = StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F9780"));
    public static final String KEY_PACKAGE_NAMES = StringDecoder.xor(StringDecoder.hexToBytes("9A04E9C721998130D0C7D594"));
    public static final String KEY_CERTIFICATE_HASHES = StringDecoder.xor(StringDecoder.hexToBytes("8900F8D829988D1DD0DED5AFA704920494"));
    public static final String KEY_REACTIONS = StringDecoder.xor(StringDecoder.hexToBytes("9800EBCF34978B10C2"));
    public static final String KEY_ROOT = StringDecoder.xor(StringDecoder.hexToBytes("9A17E3DA29928119D4CEF184A5128912"));
    public static final String KEY_DEBUGGER = StringDecoder.xor(StringDecoder.hexToBytes("8E00E8D927"));
    public static final String KEY_TAMPER = StringDecoder.xor(StringDecoder.hexToBytes("990CE7D92C9F9011C3"));
    public static final String KEY_SIGNATURE = StringDecoder.xor(StringDecoder.hexToBytes("8B15FAE52E8A8119C3C3C49E"));
    public static final String KEY_DEVICE_LOCK = StringDecoder.xor(StringDecoder.hexToBytes("820AE5C733"));
    public static final String KEY_STORE = StringDecoder.xor(StringDecoder.hexToBytes("9F0BE5CA26978717D0C6E393A9059F"));
    public static final String KEY_DEVICE_BINDING = StringDecoder.xor(StringDecoder.hexToBytes("8E00FCC5239BA617DFCED989A1"));
    public static final String KEY_HOOK = StringDecoder.xor(StringDecoder.hexToBytes("8507ECD9339D850AD8C5DEAEB5048F0494"));
    public static final String KEY_REPORTING = StringDecoder.xor(StringDecoder.hexToBytes("8F0BEEDC2F978A0AC2"));
    public static final String KEY_ENDPOINT = StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F978032DECDD78EA810AF138B"));
    public static final String KEY_API_KEY = StringDecoder.xor(StringDecoder.hexToBytes("8BBA9F7E5808E967F21536E7E3045C52E8089897D31D77F3CC8BB6"));
    // endregion
}
