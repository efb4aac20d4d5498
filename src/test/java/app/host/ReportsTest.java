/*
 * Tests of report delivery to a local ReportServer that accepts the key "test-key" and writes each
 * report it receives as a numbered JSON file in a temporary directory.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.base.RemoteConfig;
import app.base.SecurityGuard2;
import app.integrity.ReflectiveInstaller;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reportserver.ReportServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Name of the package-check event, in the hidden form the reports carry.
     */
    public static final String PACKAGE_EVENT = "830BE9C3328C811DC5FAD184AD169D04A9DBB4BD";

    public ReportServer server;

    @Before
    public void startServer() throws Exception {
        Host.arrangeDevice();
        // Port 0 lets the system choose a free port; endpoint() gives the resulting address.
        server = new ReportServer(0, "test-key", Files.createTempDirectory("reports").toFile());
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Reactions are set to IGNORE and the allowed packages leave out the host, so the package
     * check yields an event. The reporting section is added only for a non-null endpoint.
     */
    public void useEndpoint(String endpoint, String key) throws Exception {
        JSONObject config = Host.config(Host.IGNORE);
        config.getJSONObject(RemoteConfig.KEY_LISTS).put(RemoteConfig.KEY_PACKAGE_NAMES, new JSONArray().put("com.example.other"));
        if (endpoint != null) {
            config.put(RemoteConfig.KEY_REPORTING, new JSONObject().put(RemoteConfig.KEY_ENDPOINT, endpoint).put(RemoteConfig.KEY_API_KEY, key));
        }
        Host.use(config);
    }

    /**
     * Report files are numbered from 1 in arrival order.
     */
    public JSONObject report(int number) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(server.dir, "report-" + number + ".json").toPath())));
    }

    /**
     * Reads each new report as it arrives, for up to 20 seconds. It stops once one report holds
     * the package event for the host package and one holds debugger metrics with PASSED 1 and a
     * single time.
     */
    @Test
    public void runDeliversEntriesAndMetrics() throws Exception {
        useEndpoint(server.endpoint(), "test-key");
        Host.run();
        long end = System.currentTimeMillis() + 20000;
        boolean packageEvent = false;
        boolean metrics = false;
        for (int seen = 0; !(packageEvent && metrics) && System.currentTimeMillis() < end; ) {
            // No report beyond those already read has arrived yet, so wait and poll again.
            if (seen == server.received.get()) {
                Thread.sleep(50);
                continue;
            }
            JSONObject report = report(++seen);
            JSONArray events = report.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                packageEvent |= PACKAGE_EVENT.equals(event.getString("name")) && Host.PACKAGE.equals(event.getString("value"));
            }
            JSONObject debug = report.getJSONObject("metrics").optJSONObject(RemoteConfig.KEY_DEBUGGER);
            metrics |= debug != null && debug.getInt("PASSED") == 1 && debug.getJSONArray("times").length() == 1;
        }
        assertTrue(packageEvent);
        assertTrue(metrics);
    }

    /**
     * The second send repeats the first events and is skipped. Changing the value to "two" sends a
     * second report carrying it.
     */
    @Test
    public void sameEntriesAreNotSentAgain() throws Exception {
        useEndpoint(server.endpoint(), "test-key");
        ReflectiveInstaller module = new SecurityGuard2(Host.app()).guard.registry.reflectiveInstaller;
        module.addPairEvent("entry", "one");
        module.sendIfChanged("seed", 1);
        module.addPairEvent("entry", "one");
        module.sendIfChanged("seed", 1);
        assertEquals(1, server.received.get());
        module.addPairEvent("entry", "two");
        module.sendIfChanged("seed", 1);
        assertEquals(2, server.received.get());
        assertEquals("two", report(2).getJSONArray("events").getJSONObject(0).getString("value"));
    }

    /**
     * A wrong api key makes post fail with an IOException naming status 401. Without a reporting
     * section, sendNow delivers nothing to the server.
     */
    @Test
    public void wrongKeyIsRefusedAndNoEndpointSendsNothing() throws Exception {
        useEndpoint(server.endpoint(), "wrong-key");
        ReportDispatcher dispatcher = new SecurityGuard2(Host.app()).guard.dispatcher;
        try {
            dispatcher.post(dispatcher.buildReport("seed", Collections.emptyList(), Collections.emptyList()));
            throw new AssertionError("accepted");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("401"));
        }
        useEndpoint(null, null);
        dispatcher = new SecurityGuard2(Host.app()).guard.dispatcher;
        dispatcher.sendNow("seed", Collections.singletonList(new StringProperty("entry", "one")), Collections.emptyList());
        assertEquals(0, server.received.get());
    }
}
