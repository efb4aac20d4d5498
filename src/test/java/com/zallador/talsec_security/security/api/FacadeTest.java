/*
 * Robolectric tests of the static facade against a running guard. Before each test the device is
 * made signed and secure, a config with every reaction at the Host.IGNORE level is installed, a
 * guard is started and its background passes are awaited, and the guard is handed to the bridge;
 * after each test the facade is stopped. The tests cover cryptogram signing, reporting obscured
 * touches, the view's accessibility flag, and how rerunning and stopping change what later calls
 * do.
 */
package com.zallador.talsec_security.security.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.base.SecurityGuard2;
import app.detect.BaseDetector;
import app.host.Counter;
import app.overlay.OverlayDetector;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class FacadeTest {
    public SecurityGuard2 guard;

    @Before
    public void startBehindTheCheck() throws Exception {
        Host.arrangeDevice();
        Host.use(Host.config(Host.IGNORE));
        guard = Host.run();
        // The assertions below compare facade results with this same guard's state, so the guard
        // is placed where the bridge holds it.
        TalsecBridge.securityGuard = guard;
    }

    @After
    public void stop() {
        // Stopping after every test lets the next setup start a fresh guard.
        Talsec.stop();
    }

    /**
     * The AssertionError is an Error, not an Exception, so it escapes the catch and fails the test
     * when the call returns normally; a thrown subclass of the expected type also fails, because
     * the class must match exactly.
     */
    public static void expect(Class<? extends Exception> type, Runnable call) {
        try {
            call.run();
            throw new AssertionError("no " + type.getSimpleName());
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }

    /**
     * Splits "payload.signature" (both base64url) and recomputes HMAC-SHA256 keyed with the given
     * bytes over the nonce first and then the decoded payload, comparing the result's unpadded
     * base64url form with the signature part.
     */
    public static boolean checks(String cryptogram, byte[] key, String nonce) throws Exception {
        String[] parts = cryptogram.split("\\.");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(nonce.getBytes(StandardCharsets.UTF_8));
        byte[] signature = mac.doFinal(Base64.getUrlDecoder().decode(parts[0]));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(signature).equals(parts[1]);
    }

    @Test
    public void cryptogramCarriesTheSignedPayload() throws Exception {
        PublicKey key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
        // The cast makes any result other than Success fail the test.
        CryptogramResult result = Talsec.getCryptogram("nonce-1", key);
        String cryptogram = ((CryptogramResult.Success) result).cryptogram;
        assertTrue(checks(cryptogram, key.getEncoded(), "nonce-1"));
        // The same cryptogram fails under another nonce, which shows the nonce is bound into the
        // signature.
        assertFalse(checks(cryptogram, key.getEncoded(), "nonce-2"));
        String payload = new String(Base64.getUrlDecoder().decode(cryptogram.split("\\.")[0]), StandardCharsets.UTF_8);
        assertEquals(guard.guard.payloadRequest.toJson().toString(), payload);
        expect(IllegalArgumentException.class, () -> Talsec.getCryptogram(null, key));
        expect(IllegalArgumentException.class, () -> Talsec.getCryptogram("nonce-1", null));
        Talsec.stop();
        // After stop the facade refuses the call with IllegalStateException instead of the
        // argument checks above.
        expect(IllegalStateException.class, () -> Talsec.getCryptogram("nonce-1", key));
    }

    @Test
    public void obscuredTouchesReachTheOverlayModule() {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        // One pointer with FLAG_WINDOW_IS_OBSCURED set, the flag the facade has to notice.
        MotionEvent obscured = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, properties, coords,
                0, 0, 1, 1, 0, 0, 0, MotionEvent.FLAG_WINDOW_IS_OBSCURED);
        assertTrue(Talsec.isObscured(obscured));
        // The single obscured event counts as exactly one failure in the overlay module's counter.
        assertEquals(1, guard.guard.dispatcher.getMetrics().counters.get(OverlayDetector.OVERLAY_KEY).failed);
        assertFalse(Talsec.isObscured(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        // A key event is not a touch, so it is never reported as obscured.
        assertFalse(Talsec.isObscured(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        expect(IllegalArgumentException.class, () -> Talsec.isObscured(null));
    }

    @Test
    public void viewHidesItsSubtreeUntilTheMonitorTellsOtherwise() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TalsecView view = new TalsecView(activity);
        activity.setContentView(view);
        // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS and 0 is
        // IMPORTANT_FOR_ACCESSIBILITY_AUTO.
        assertEquals(4, view.getImportantForAccessibility());
        view.accessibilityMonitor.onAccessibilityStateChanged(true);
        // Each check follows a main-looper idle so that any work posted to the main thread after
        // the state change has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getImportantForAccessibility());
        view.accessibilityMonitor.onAccessibilityStateChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, view.getImportantForAccessibility());
        // Repeats the check with a view built on a wrapped context rather than on the activity
        // itself.
        TalsecView themed = new TalsecView(new ContextThemeWrapper(activity, android.R.style.Theme_Material));
        activity.setContentView(themed);
        themed.accessibilityMonitor.onAccessibilityStateChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, themed.getImportantForAccessibility());
    }

    @Test
    public void notifyThreatsRunsTheModulesAgainAndStopEndsTheFacade() throws Exception {
        Counter debug = guard.guard.dispatcher.getMetrics().counters.get(BaseDetector.REPORT_KEY);
        Talsec.notifyThreats();
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms for up to 20 s, since the rerun happens off the test thread.
        while (debug.passed < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Two passes: one from startup and one from notifyThreats.
        assertEquals(2, debug.passed);
        assertNotEquals(0, TalsecBridge.getTalsecFlags().remaining());
        Talsec.stop();
        // Stopping empties the flags buffer.
        assertEquals(0, TalsecBridge.getTalsecFlags().remaining());
        expect(IllegalStateException.class, Talsec::notifyThreats);
        expect(IllegalStateException.class, () -> Talsec.isObscured(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }
}
