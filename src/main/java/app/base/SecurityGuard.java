package app.base;

import android.content.Context;

import app.config2.Limits;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Settings read from the configuration that the host app ships as the asset {@link #CONFIG_ASSET}.
 * One instance per process; each reaction is the level that {@link RemoteConfig} parsed under the
 * key of the module that reads it.
 */
public final class SecurityGuard implements Settings2, Settings2.Detail, Settings2.Lists {

    public static final String CONFIG_ASSET = "security_config.json";

    public static volatile SecurityGuard instance;

    public final RemoteConfig config;
    public final Reactions reactions;

    public SecurityGuard(RemoteConfig config) {
        this.config = config;
        this.reactions = new Reactions(config);
    }

    /**
     * Double-checked locking: the volatile field lets other threads see only a fully built
     * instance.
     */
    public static SecurityGuard getInstance(Context context) {
        if (instance == null) {
            synchronized (SecurityGuard.class) {
                if (instance == null) {
                    // Fixed after this, so a changed asset takes effect only in a new process.
                    instance = new SecurityGuard(new RemoteConfig(readConfig(context)));
                }
            }
        }
        return instance;
    }

    /**
     * A missing or unreadable asset gives an empty object, so RemoteConfig's defaults apply.
     */
    public static JSONObject readConfig(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies until read returns -1 at the end of the stream, at most 4096 bytes at a time.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8. Malformed JSON throws and so also ends in the empty object.
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The configuration's name, which the reports carry. */
    @Override
    public String getConfigName() {
        return config.getName();
    }

    /** The configuration names no source, so the source-path check finds none. */
    @Override
    public String getSourcePath() {
        return null;
    }

    @Override
    public Detail getDetail() {
        return this;
    }

    @Override
    public Lists getLists() {
        return this;
    }

    @Override
    public Counters getReactions() {
        return reactions;
    }

    /** The key that reports are sent with. */
    @Override
    public String getApiKey() {
        return config.getApiKey();
    }

    /** Detailed reports only go where a key authenticates them. */
    @Override
    public boolean isTrusted() {
        return hasEndpoint() && config.getApiKey() != null;
    }

    /** The endpoint that reports are sent to. */
    @Override
    public String getEndpoint() {
        return config.getEndpoint();
    }

    @Override
    public boolean hasEndpoint() {
        return config.getEndpoint() != null;
    }

    @Override
    public String[] getHashes() {
        // An absent list falls back to Limits.EMPTY_ARRAY_A rather than null.
        return config.getCertificateHashes() != null ? config.getCertificateHashes() : Limits.EMPTY_ARRAY_A;
    }

    @Override
    public String[] getPackageNames() {
        // An absent list falls back to Limits.EMPTY_ARRAY_B rather than null.
        return config.getPackageNames() != null ? config.getPackageNames() : Limits.EMPTY_ARRAY_B;
    }

    /** The configuration has no list of other stores, so only the built-in ones are allowed. */
    @Override
    public String[] getStores() {
        return Limits.EMPTY_ARRAY_C;
    }

    /**
     * Each module's reaction: the level parsed under the RemoteConfig key that the module reports.
     */
    public static final class Reactions implements Settings2.Counters {
        public final RemoteConfig config;

        public Reactions(RemoteConfig config) {
            this.config = config;
        }

        /** Debugger module, key {@link RemoteConfig#KEY_DEBUGGER}. */
        @Override
        public Integer getDebuggerReaction() {
            return config.getDebuggerReaction();
        }

        /** Device lock modules, key {@link RemoteConfig#KEY_DEVICE_LOCK}. */
        @Override
        public Integer getDeviceLockReaction() {
            return config.getDeviceLockReaction();
        }

        /** Hook module, key {@link RemoteConfig#KEY_HOOK}. */
        @Override
        public Integer getHookReaction() {
            return config.getHookReaction();
        }

        /** Store module, key {@link RemoteConfig#KEY_STORE}. */
        @Override
        public Integer getStoreReaction() {
            return config.getStoreReaction();
        }

        /** Device binding module, key {@link RemoteConfig#KEY_DEVICE_BINDING}. */
        @Override
        public Integer getDeviceBindingReaction() {
            return config.getDeviceBindingReaction();
        }

        /** Root module, key {@link RemoteConfig#KEY_ROOT}. */
        @Override
        public Integer getRootReaction() {
            return config.getRootReaction();
        }

        /** Signature module, key {@link RemoteConfig#KEY_SIGNATURE}. */
        @Override
        public Integer getSignatureReaction() {
            return config.getSignatureReaction();
        }

        /** Tamper modules, key {@link RemoteConfig#KEY_TAMPER}. */
        @Override
        public Integer getTamperReaction() {
            return config.getTamperReaction();
        }
    }
}
