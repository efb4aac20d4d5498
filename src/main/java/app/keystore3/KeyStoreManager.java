/*
 * Runs two device-binding checks inside the inherited timeRun and passes the combined
 * EnvironmentState to the inherited applyStatus. One check compares the current device identifier
 * with the first one saved in PublicKeyStore. The other keeps a 2048-bit key pair in a KeyStore,
 * saves its public half in the same store, and uses an encrypt-decrypt round trip to confirm that
 * the two halves still match. A missing key pair is recreated on the spot, and most keystore
 * errors are swallowed and count as passing.
 */
package app.keystore3;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import app.base.EnvironmentState;
import app.base.ReportListener;
import app.device2.InfoProvider;
import app.host.ReportDispatcher;
import app.keystore.PublicKeyStore;
import app.text.StringDecoder;

public class KeyStoreManager extends AbstractKeyManager {

    public static final String KEY_ALIAS = StringDecoder.decrypt("BE04E6DF259DA617DFCED989A1");
    public static final String KEY_STORE_PROVIDER = StringDecoder.xor(StringDecoder.hexToBytes("AB0BEEDE2F978035D4D3E393A9059F"));
    public static final String CIPHER_TRANSFORM = StringDecoder.xor(StringDecoder.hexToBytes("B836CB8305BDA651E1E1F3B4F7279B0583D3B7BF"));

    /**
     * Holds the saved public key and the first device identifier seen, so each result depends on
     * what earlier runs left here.
     */
    public final PublicKeyStore keyPrefs;
    public final InfoProvider deviceIdSource;


    public KeyStoreManager(ReportDispatcher dispatcher, ReportListener listener, Context context, InfoProvider deviceIdSource) {
        super(dispatcher, listener);
        this.keyPrefs = new PublicKeyStore(context);
        this.deviceIdSource = deviceIdSource;
    }

    @Override
    public void initialize(Context context) {
        runChecks(context);
    }

    /**
     * Each EnvironmentState argument is true when its check found nothing. validateDeviceId
     * returns true on a mismatch, so its result is negated, and both KeyState flags are negated
     * the same way.
     */
    public void runChecks(Context context) {
        EnvironmentState result = timeRun(() -> {
            boolean deviceIdPassed = !validateDeviceId();
            KeyState keyState = resolveKeyState(context);
            return new EnvironmentState(deviceIdPassed, !keyState.shouldRegenerate, !keyState.shouldReset);
        });
        super.applyStatus(result);
    }


    public final KeyState resolveKeyState(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(StringDecoder.decrypt("AB0BEEDE2F978035D4D3E393A9059F"));
            // The KeyStore must be loaded before any alias lookup, and passing null loads it
            // without an input stream.
            keyStore.load(null);

            PublicKey savedPublicKey = keyPrefs.getPublicKey();
            // A missing saved public key is treated as a first run: a new pair is created and
            // nothing is flagged.
            if (savedPublicKey == null) {
                createKey(keyStore, context);
                return new KeyState(false, false);
            }

            // If a public key was saved but its alias has vanished from the keystore, the loss is
            // logged, the pair is recreated, and the state asks for a reset.
            if (!keyStore.containsAlias(StringDecoder.xor(StringDecoder.hexToBytes("BE04E6DF259DA617DFCED989A1")))) {
                addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8E0CEEE72587B70ADED8D5A4AE16940682")), StringDecoder.xor(StringDecoder.hexToBytes("8B09E3CD33DE8A11C58AD688B3199E")));
                createKey(keyStore, context);
                return new KeyState(false, true);
            }

            KeyStore.PrivateKeyEntry entry = loadPrivateKeyEntry(keyStore);
            if (entry == null) {
                createKey(keyStore, context);
                return new KeyState(false, false);
            }

            // A fresh random probe is used on each call, so the result comes from a real
            // encryption and decryption every time.
            if (!verifyRoundTrip(savedPublicKey, entry, UUID.randomUUID().toString())) {
                addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8E0CEEE72587B70ADED8D5A4AE16940682")), StringDecoder.xor(StringDecoder.hexToBytes("8100F3DC2197965EDCC3C38AA7039909")));
                return new KeyState(true, false);
            }
            return new KeyState(false, false);

        } catch (Exception e) {
            return new KeyState(false, false);
        }
    }


    /**
     * Returns null when the alias is absent, when it holds another kind of entry, or when the
     * lookup throws. The caller then recreates the key.
     */
    public final KeyStore.PrivateKeyEntry loadPrivateKeyEntry(KeyStore keyStore) {
        try {
            KeyStore.Entry rawEntry = keyStore.getEntry(StringDecoder.decrypt("BE04E6DF259DA617DFCED989A1"), null);
            if (rawEntry instanceof KeyStore.PrivateKeyEntry) {
                return (KeyStore.PrivateKeyEntry) rawEntry;
            }
        } catch (Exception ignored) {
        }
        return null;
    }


    /**
     * Deletes any entry under the alias first, then generates a pair for encryption and decryption
     * that needs no user authentication. Every exception is swallowed, so after a failure the
     * store keeps whatever public key it held before.
     */
    public final void createKey(KeyStore keyStore, Context context) {
        try {
            if (keyStore.containsAlias(StringDecoder.decrypt("BE04E6DF259DA617DFCED989A1"))) {
                keyStore.deleteEntry(StringDecoder.xor(StringDecoder.hexToBytes("BE04E6DF259DA617DFCED989A1")));
            }

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                    StringDecoder.xor(StringDecoder.hexToBytes("B836CB")), StringDecoder.xor(StringDecoder.hexToBytes("AB0BEEDE2F978035D4D3E393A9059F"))
            );

            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    StringDecoder.xor(StringDecoder.hexToBytes("BE04E6DF259DA617DFCED989A1")), KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(2048)
                    .setEncryptionPaddings(StringDecoder.xor(StringDecoder.hexToBytes("BA2EC9FF71AE851AD5C3DE80")))
                    .setUserAuthenticationRequired(false)
                    .build();

            keyPairGenerator.initialize(spec);
            PublicKey publicKey = keyPairGenerator.generateKeyPair().getPublic();

            // The public key is saved only if the keystore now holds the new pair, so a generation
            // that left no entry does not update the store.
            if (keyStore.containsAlias(StringDecoder.xor(StringDecoder.hexToBytes("BE04E6DF259DA617DFCED989A1")))) {
                keyPrefs.setPublicKey(publicKey);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when a saved identifier exists and differs from the current one. For
     * example, with "A" saved and "B" current, it logs both values and returns true. The saved
     * value stays "A", so later runs keep returning true. A null current identifier returns false,
     * and the first non-null identifier seen is saved.
     */
    public final boolean validateDeviceId() {
        String currentId = deviceIdSource.getIdentifier();
        if (currentId == null) return false;

        if (keyPrefs.hasKeyId()) {
            String storedId = keyPrefs.getKeyId();
            if (!currentId.equals(storedId)) {
                addPairEvent(StringDecoder.decrypt("8E0CEEED2E9A9611D8CEF983851F9B0F80DF"), StringDecoder.xor(StringDecoder.hexToBytes("A509EE9660")) + storedId + StringDecoder.xor(StringDecoder.hexToBytes("C645E4C937C4C4")) + currentId);
                return true;
            }
        } else {
            keyPrefs.setKeyId(currentId);
        }
        return false;
    }

    // Encrypts the probe with the saved public key and checks that the keystore's private key restores it.
    // A decryption that rejects the padding counts as a mismatch; any other failure along the way counts as a pass.
    public final boolean verifyRoundTrip(PublicKey publicKey, KeyStore.PrivateKeyEntry entry, String probe) {
        try {
            Cipher enc = Cipher.getInstance(StringDecoder.decrypt("B836CB8305BDA651E1E1F3B4F7279B0583D3B7BF"));
            enc.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] encrypted = enc.doFinal(probe.getBytes(StandardCharsets.UTF_8));

            Cipher dec = Cipher.getInstance(StringDecoder.xor(StringDecoder.hexToBytes("B836CB8305BDA651E1E1F3B4F7279B0583D3B7BF")));
            dec.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
            byte[] decrypted = dec.doFinal(encrypted);

            return probe.equals(new String(decrypted, StandardCharsets.UTF_8));
        } catch (BadPaddingException e) {
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Repeats the parent's fixed false values for both flags.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Holds the result of resolveKeyState, and every return path sets at most one flag.
     * shouldRegenerate marks a failed round trip, and shouldReset marks a vanished keystore entry.
     */
    public static class KeyState {
        public final boolean shouldRegenerate;
        public final boolean shouldReset;
        public KeyState(boolean shouldRegenerate, boolean shouldReset) {
            this.shouldRegenerate = shouldRegenerate;
            this.shouldReset = shouldReset;
        }

        public static boolean needsRegenerate(KeyState state) {
            return state.shouldRegenerate;
        }

        public static boolean needsReset(KeyState state) {
            return state.shouldReset;
        }
    }
}
