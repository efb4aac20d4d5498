/*
 * Shows a host app's use of the library under Robolectric, printing results instead of asserting
 * them. A local receiver prints each threat broadcast's extra, the facade is started, an external
 * id is stored and then removed with the stored value printed each time, and the flags buffer size
 * and a TalsecView's accessibility importance are printed.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.ThreatResponder;

import com.zallador.talsec_security.security.api.Talsec;
import com.zallador.talsec_security.security.api.TalsecView;

import device.ExternalIdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a host app does with the library, run under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is registered before start so that broadcasts sent while starting are also
        // printed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("threat: " + intent.getStringExtra(ThreatResponder.RESPONSE_EXTRA));
            }
        }, new IntentFilter(ThreatResponder.RESPONSE_ACTION));
        try {
            Talsec.start(app);
            System.out.println("started");
        } catch (IllegalArgumentException refused) {
            System.out.println("start refused: " + refused.getMessage());
        }
        Talsec.storeExternalId(app, "user-42");
        System.out.println("external id stored: " + new ExternalIdStore(app).get());
        Talsec.removeExternalId(app);
        System.out.println("external id after removal: " + new ExternalIdStore(app).get());
        System.out.println("flags buffer: " + Talsec.getTalsecFlags().remaining() + " bytes");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TalsecView view = new TalsecView(activity);
        activity.setContentView(view);
        System.out.println("accessibility container: importantForAccessibility=" + view.getImportantForAccessibility());
    }
}
