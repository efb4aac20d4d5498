/*
 * Wires a device info source, a payload request, a report dispatcher and a CheckRegistry into one
 * monitor that starts the security modules, schedules them and produces signed cryptograms. start
 * first initializes the active modules on the calling thread and then schedules PeriodicCheckTask.
 * Next, on a new thread, it initializes inactive enabled modules, then inactive disabled ones,
 * then has the dispatcher collect and send. createCryptogram waits on initLatch for the first of
 * those passes.
 */
package app.base;

import android.content.Context;
import android.view.InputEvent;

import com.zallador.talsec_security.security.api.CryptogramResult;

import app.device.DeviceIdentity;
import app.device.DeviceSecurityInfo;
import app.host.ReportDispatcher;
import app.keystore.BitFlags;
import app.text.StringDecoder;
import requests.PayloadRequest;
import requests.HmacSigner;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ThreatMonitor {

    public final Context context;
    public final CheckRegistry registry;
    public final PayloadRequest payloadRequest;
    public final ReportDispatcher dispatcher;
    /**
     * Has a count of one and is released only at the end of runInitialChecks; createCryptogram
     * blocks on it.
     */
    public final CountDownLatch initLatch;

    public static final int INITIAL_DELAY_SECONDS = 180;
    public static final int PERIOD_SECONDS = 180;
    /**
     * Static, so scheduling from a second monitor cancels the first monitor's task through
     * cancelPeriodic.
     */
    public static ScheduledFuture<?> periodicTask;
    public static ScheduledExecutorService periodicExecutor;

    public ThreatMonitor(Context context, BitFlags flags, String installationId, DeviceIdentity identity, Settings2 settings) {
        DeviceSecurityInfo securityInfo = new DeviceSecurityInfo(context);
        this.payloadRequest = new PayloadRequest(identity, securityInfo);
        this.dispatcher = new ReportDispatcher(identity, securityInfo, installationId, settings);
        this.registry = new CheckRegistry(context, flags, dispatcher, identity, settings);
        this.context = context;
        this.initLatch = new CountDownLatch(1);
    }

    public final void runInitialChecks() {
        // Takes only modules that are inactive and enabled. runActiveChecks and runDeferredChecks
        // cover the other two groups, so the three loops initialize each non-null module once, as
        // long as isActive and isEnabled do not change between passes.
        for (Module cb : registry.getModules()) {
            if (cb != null && !cb.isActive() && cb.isEnabled()) {
                cb.initialize(context);
            }
        }
        // Reached even when no module matched, but an exception thrown by initialize skips it, and
        // createCryptogram then waits until its timeout.
        initLatch.countDown();
    }

    public final void runActiveChecks(Context context) {
        for (Module cb : registry.getModules()) {
            if (cb != null && cb.isActive()) {
                cb.initialize(context);
            }
        }
    }

    public void runAsyncChecks() {
        new Thread(() -> {
            // Initializes every non-null module whatever its isActive or isEnabled state, and
            // never touches initLatch.
            for (Module cb : registry.getModules()) {
                if (cb != null) cb.initialize(context);
            }
        }).start();
    }

    public final Runnable createPeriodicTask(Context context) {
        return new PeriodicCheckTask(this.registry, context);
    }

    public final void schedulePeriodic(Context context) {
        Runnable task = createPeriodicTask(context);
        // The first run comes 180 s after scheduling, and each later run 180 s after the previous
        // one ends. An earlier schedule and its one-thread pool are ended first.
        cancelPeriodic();
        periodicExecutor = Executors.newScheduledThreadPool(1);
        // If each run takes 20 s, runs start at 180 s, 380 s and 580 s after scheduling.
        periodicTask = periodicExecutor.scheduleWithFixedDelay(task, INITIAL_DELAY_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    public final void startBackgroundChecks(Context context) {
        new Thread(() -> {
            runInitialChecks();
            runDeferredChecks();
            dispatcher.collectAndSend(context);
        }).start();
    }

    public final void runDeferredChecks() {
        for (Module cb : registry.getModules()) {
            if (cb != null && !cb.isActive() && !cb.isEnabled()) {
                cb.initialize(context);
            }
        }
    }

    public void start() {
        runActiveChecks(context);
        schedulePeriodic(context);
        startBackgroundChecks(context);
    }

    public void cancelPeriodic() {
        // Does nothing when no task was ever scheduled; otherwise it interrupts a running task and
        // stops the executor.
        if (periodicTask != null) {
            periodicTask.cancel(true);
            periodicExecutor.shutdownNow();
        }
    }

    public boolean filterInputEvent(InputEvent ev) {
        return registry.getOverlayDetector().checkInputEvent(ev);
    }

    public CryptogramResult createCryptogram(String data, PublicKey key) {
        // Wait for the initial checks before signing
        try {
            // If the latch is still closed after 120 s, an error result is returned instead of a
            // signature.
            if (!initLatch.await(120L, TimeUnit.SECONDS)) {
                return new CryptogramResult.Error(StringDecoder.decrypt("AE04FECD60988B0C91C9C29EB603950695DBB4F8313CBA6E0A9DB590955584238B17EF8C2E91905ED0DCD18EAA16980D8294"));
            }
        } catch (InterruptedException e) {
            return new CryptogramResult.Error(StringDecoder.decrypt("8D00FEEF3287940ADECDC286AB57990E8ACAACAC3327BE7111C9A3858F1A836D9E00F8DE358E901BD584"));
        }

        String payloadJson;
        try {
            payloadJson = payloadRequest.toJson().toString();
        } catch (Exception ignored) {
            // A failure while building the JSON does not abort; a fixed decoded string is signed
            // in its place.
            payloadJson = StringDecoder.decrypt("");
        }

        byte[] payloadBytes = payloadJson.getBytes(StandardCharsets.UTF_8);
        String signature = HmacSigner.signData(context, key.getEncoded(), data.getBytes(StandardCharsets.UTF_8), payloadBytes);
        if (signature == null) {
            return new CryptogramResult.Error(StringDecoder.decrypt("A30BFEC93290851291C9C29EB603950695DBB4F83721A5710DC7"));
        }
        // A returned string that starts with this decoded prefix goes back as an error result
        // rather than a success.
        if (signature.startsWith(StringDecoder.decrypt("A515EFDE218A8D11DF8AD686AF1B9F05C7CDB0AC3A"))) {
            return new CryptogramResult.Error(signature);
        }
        return new CryptogramResult.Success(signature);
    }

    static {
        // Both native libraries load when the class is first initialized, before any instance
        // exists; a load failure throws UnsatisfiedLinkError at that point.
        System.loadLibrary(StringDecoder.decrypt("9A0AE6CD328D9712"));
        System.loadLibrary(StringDecoder.xor(StringDecoder.hexToBytes("9900E9D932979007")));
    }
}
