package testhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.RemoteConfig;
import app.base.SecurityGuard;
import app.base.SecurityGuard2;
import app.base.ThreatResponder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The test host app's part: its configuration, its receiver and a run behind the expiry check. */
public final class Host {
    /**
     * These levels are held in the same hex form as the library's other hidden texts; config()
     * writes one of them for every reaction.
     */
    public static final String IGNORE = "A322C4E312BB";
    public static final String BROADCAST = "A924C6E002BFA735";
    public static final String PACKAGE = "com.example.host";
    public static final String[] REACTION_KEYS = {
            RemoteConfig.KEY_ROOT, RemoteConfig.KEY_DEBUGGER, RemoteConfig.KEY_TAMPER,
            RemoteConfig.KEY_SIGNATURE, RemoteConfig.KEY_DEVICE_LOCK, RemoteConfig.KEY_STORE,
            RemoteConfig.KEY_DEVICE_BINDING, RemoteConfig.KEY_HOOK};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Every reaction at the given level; the app's own package name allowed. */
    public static JSONObject config(String level) throws Exception {
        JSONObject range = new JSONObject();
        for (String key : REACTION_KEYS) {
            range.put(key, level);
        }
        // The shape is reactions: {each key: level}, lists: {package names: [PACKAGE]}.
        return new JSONObject().put(RemoteConfig.KEY_REACTIONS, range)
                .put(RemoteConfig.KEY_LISTS, new JSONObject().put(RemoteConfig.KEY_PACKAGE_NAMES, new JSONArray().put(PACKAGE)));
    }

    public static void use(JSONObject config) {
        // Each call replaces the shared instance, so the last configuration given wins.
        SecurityGuard.instance = new SecurityGuard(new RemoteConfig(config));
    }

    /** A signed app on a secure device, so that only what a test arranges differs. */
    public static void arrangeDevice() {
        // This edits the package info in place. The signature bytes are arbitrary; there just has
        // to be one.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(PACKAGE);
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
    }

    /** The extras of the library's threat broadcasts, as the host's receiver gets them. */
    public static List<String> receiveThreats() {
        // The receiver adds on the main thread while tests read from theirs, hence a copy-on-write
        // list.
        List<String> extras = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                extras.add(intent.getStringExtra(ThreatResponder.RESPONSE_EXTRA));
            }
        }, new IntentFilter(ThreatResponder.RESPONSE_ACTION));
        return extras;
    }

    /** Starts a guard as getInstance does, then waits for the background passes. */
    public static SecurityGuard2 run() throws Exception {
        SecurityGuard2 guard = new SecurityGuard2(app());
        guard.guard.start();
        awaitPasses(guard);
        return guard;
    }

    /** The deferred pass ends with the hook module, the last module in the registry. */
    public static void awaitPasses(SecurityGuard2 guard) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The hook counter appears only once the last module has run. The wait gives up after 30
        // s.
        while (!guard.guard.dispatcher.getMetrics().counters.containsKey(RemoteConfig.KEY_HOOK)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("background passes did not end");
            }
            Thread.sleep(20);
        }
        // The short sleep and idle() let work posted by the last pass run on the main looper
        // before the test goes on.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Host() {
    }
}
