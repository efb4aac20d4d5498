/*
 * Robolectric tests that drive the guard's modules through the test Host. Each test arranges the
 * device and installs a JSON config whose reactions are BROADCAST or IGNORE. It then runs a guard
 * and inspects one of three things: the threat keys received, the per-check metric counters, or
 * the flags buffer. The last test runs ShellCommand on a temporary script and watches the process
 * it starts.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.check.BaseCheck;
import app.detect.BaseDetector;
import app.integrity2.ThreatCheck;
import app.integrity2.ThreatDetector;
import app.keystore.Storage;
import app.shell.ShellCommand;

import com.zallador.talsec_security.security.api.Talsec;
import com.zallador.talsec_security.security.api.TalsecBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    /**
     * Runs before every test, so each one starts from the device state Host arranges rather than
     * whatever the previous test left.
     */
    @Before
    public void arrange() {
        Host.arrangeDevice();
    }

    /**
     * Sets or clears only the FLAG_DEBUGGABLE bit (0x2) and keeps the rest: flags 0x4 become 0x6
     * with true and go back to 0x4 with false.
     */
    public static void setDebuggable(boolean debuggable) {
        ApplicationInfo info = Host.app().getApplicationInfo();
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /**
     * Both a real context and null must be refused, each with its own message, compared in the
     * hidden form the code holds.
     */
    @Test
    public void startIsRefusedBehindTheExpiryCheck() {
        try {
            Talsec.start(Host.app());
            throw new AssertionError("started");
        } catch (IllegalArgumentException e) {
            assertEquals("BE17E3CD2CDE941BC3C3DF83E61E894188CCBCAA7C", e.getMessage());
        }
        try {
            Talsec.start(null);
            throw new AssertionError("started");
        } catch (IllegalArgumentException e) {
            assertEquals("A90AE4D82586905ED2CBDE89A903DA03829AB7AD3E3FF9", e.getMessage());
        }
        // A refused start must leave no guard behind, either in the SecurityGuard2 cache or on the
        // bridge.
        assertEquals(null, SecurityGuard2.getInstance(Host.app()));
        assertEquals(null, TalsecBridge.securityGuard);
    }

    /**
     * Arranges one finding per module, then checks two things: each expected threat key arrives
     * exactly once, and every listed check records a counter, including checks that found nothing.
     */
    @Test
    public void everyModuleRunsAndReportsItsOwnFinding() throws Exception {
        JSONObject config = Host.config(Host.BROADCAST);
        // The allowed package list holds only another name, so the host package fails the package
        // check.
        config.getJSONObject(RemoteConfig.KEY_LISTS).put(RemoteConfig.KEY_PACKAGE_NAMES, new JSONArray().put("com.example.other"));
        Host.use(config);
        setDebuggable(true);
        Host.app().getPackageManager().setInstallerPackageName(Host.PACKAGE, "com.example.store");
        PackageInfo rootApp = new PackageInfo();
        // This name is in SettingsKeys.ROOT_PACKAGES, which the root check searches.
        rootApp.packageName = "eu.chainfire.supersu";
        rootApp.applicationInfo = new ApplicationInfo();
        rootApp.applicationInfo.packageName = rootApp.packageName;
        shadowOf(Host.app().getPackageManager()).installPackage(rootApp);
        // A device without a secure lock screen gives the device-security module its finding.
        shadowOf((KeyguardManager) Host.app().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(false);
        List<String> threats = Host.receiveThreats();

        SecurityGuard2 guard = Host.run();

        // A frequency of exactly 1 catches both a missing report and a module that reports the
        // same finding twice.
        String[] expected = {BaseDetector.REPORT_KEY, ThreatCheck.TAG_KEY, ThreatDetector.TAG_PRIMARY,
                RemoteConfig.KEY_ROOT, BaseCheck.DEFAULT_KEY};
        for (String key : expected) {
            assertEquals(key, 1, Collections.frequency(threats, key));
        }
        // Counter keys show which checks ran, whether or not they found anything.
        Set<String> checked = guard.guard.dispatcher.getMetrics().counters.keySet();
        for (String key : new String[]{BaseDetector.REPORT_KEY, ThreatCheck.TAG_VALUE, ThreatDetector.TAG_SECONDARY,
                RemoteConfig.KEY_ROOT, RemoteConfig.KEY_TAMPER, RemoteConfig.KEY_DEVICE_BINDING, RemoteConfig.KEY_HOOK}) {
            assertTrue(key, checked.contains(key));
        }
    }

    /**
     * Turning on a single reaction must yield only that module's key. Turning off only that
     * reaction must yield other threats but never that key.
     */
    @Test
    public void aModuleReactsByItsOwnKeyOnly() throws Exception {
        setDebuggable(true);
        JSONObject onlyDebug = Host.config(Host.IGNORE);
        onlyDebug.getJSONObject(RemoteConfig.KEY_REACTIONS).put(RemoteConfig.KEY_DEBUGGER, Host.BROADCAST);
        Host.use(onlyDebug);
        List<String> threats = Host.receiveThreats();
        Host.run();
        assertEquals(Collections.singletonList(BaseDetector.REPORT_KEY), threats);

        JSONObject allButDebug = Host.config(Host.BROADCAST);
        allButDebug.getJSONObject(RemoteConfig.KEY_REACTIONS).put(RemoteConfig.KEY_DEBUGGER, Host.IGNORE);
        Host.use(allButDebug);
        // The list from receiveThreats keeps collecting across runs, so it is emptied before the
        // second run.
        threats.clear();
        Host.run();
        assertFalse(threats.isEmpty());
        assertFalse(threats.contains(BaseDetector.REPORT_KEY));
    }

    /**
     * The buffer is empty until a guard is set and again after stop. In between, the DETECT_FLAG
     * bit of byte 0 follows the debuggable flag of the latest run.
     */
    @Test
    public void flagsBufferShowsWhatTheChecksSet() throws Exception {
        assertEquals(0, TalsecBridge.getTalsecFlags().remaining());
        Host.use(Host.config(Host.IGNORE));
        setDebuggable(true);
        TalsecBridge.securityGuard = Host.run();
        assertTrue((TalsecBridge.getTalsecFlags().get(0) & (1 << Storage.Keys.DETECT_FLAG)) != 0);
        setDebuggable(false);
        TalsecBridge.securityGuard = Host.run();
        assertEquals(0, TalsecBridge.getTalsecFlags().get(0) & (1 << Storage.Keys.DETECT_FLAG));
        Talsec.stop();
        assertEquals(0, TalsecBridge.getTalsecFlags().remaining());
    }

    /**
     * One Host.run plus one periodic pass gives 2 root times. The tamper key gets 4, since each of
     * those two passes records it twice.
     */
    @Test
    public void periodicTaskRunsItsSteps() throws Exception {
        Host.use(Host.config(Host.IGNORE));
        SecurityGuard2 guard = Host.run();
        guard.guard.createPeriodicTask(Host.app()).run();
        app.host.MetricRegistry metrics = guard.guard.dispatcher.getMetrics();
        assertEquals(2, metrics.counters.get(RemoteConfig.KEY_ROOT).toJson().getJSONArray("times").length());
        // the tamper scan and the integrity check both record under the tamper key
        assertEquals(4, metrics.counters.get(RemoteConfig.KEY_TAMPER).toJson().getJSONArray("times").length());
    }

    /**
     * The script prints a token, the delimiter and more text, then replaces itself with a
     * 31-second sleep. execute must return only the text before the delimiter and end the child
     * process.
     */
    @Test
    public void shellCommandEndsTheProcessWhoseOutputItRead() throws Exception {
        File script = File.createTempFile("command", ".sh");
        // the first token ends at the delimiter, the hidden text as the code holds it
        Files.write(script.toPath(), "echo firstB624rest\nexec sleep 31\n".getBytes());
        assertEquals("first", ShellCommand.execute("sh " + script));
        // Children are polled for up to 5 seconds, far under the 31-second sleep, so a live child
        // at the end means it was not ended.
        long end = System.currentTimeMillis() + 5000;
        while (ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive));
    }
}
