/*
 * Assembles a report from a seed, event and flag entries, device info and the gathered metrics,
 * then encrypts it with SecureReporter and POSTs it to the configured endpoint. sendNow works on
 * the caller's thread and logs any failure instead of throwing; sendAsync queues the same work on
 * a background thread. The registry that addTo fills is included whole in every report and is not
 * reset by sending, so each report carries totals so far rather than a delta.
 */
package app.host;

import android.content.Context;

import app.base.Settings2;
import app.device.DeviceIdentity;
import app.device.DeviceSecurityInfo;
import app.log.Logger;
import requests.PayloadRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the modules' report entries, with the app and device info and the metrics, encrypted to
 * the endpoint that the configuration names. With no endpoint and key configured nothing is sent.
 */
public final class ReportDispatcher {
    public static final String API_KEY_HEADER = "X-Api-Key";
    /**
     * Ten seconds, applied separately to connecting and to reading the response.
     */
    public static final int TIMEOUT_MS = 10000;

    public final DeviceIdentity identity;
    public final DeviceSecurityInfo securityInfo;
    public final String installationId;
    public final Settings2 settings;
    public final MetricRegistry metrics = new MetricRegistry();
    /**
     * A single worker runs sendAsync tasks one after another, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ReportDispatcher(DeviceIdentity identity, DeviceSecurityInfo securityInfo, String installationId, Settings2 settings) {
        this.identity = identity;
        this.securityInfo = securityInfo;
        this.installationId = installationId;
        this.settings = settings;
    }

    public MetricRegistry getMetrics() {
        return metrics;
    }

    /**
     * Whether reports may carry details such as package names: only where they are sent with a key.
     */
    public boolean isEnabled() {
        return settings.getDetail().isTrusted();
    }

    public void sendNow(String seed, List<JsonWritable> events, List<JsonWritable> flags) {
        try {
            post(buildReport(seed, events, flags));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The lists are read later on the executor; the caller hands over copies that it keeps no more.
     */
    public void sendAsync(String seed, List<JsonWritable> events, List<JsonWritable> flags) {
        executor.execute(() -> sendNow(seed, events, flags));
    }

    /**
     * Sends the metrics that the first passes gathered.
     */
    public void collectAndSend(Context context) {
        // Uses the package name as the seed and empty lists, so the report carries only info and
        // metrics.
        sendNow(context.getPackageName(), Collections.emptyList(), Collections.emptyList());
    }

    public JSONObject buildReport(String seed, List<JsonWritable> events, List<JsonWritable> flags) throws JSONException {
        return new JSONObject()
                .put("seed", seed)
                .put("installationId", installationId)
                .put("configName", settings.getConfigName())
                .put("info", new PayloadRequest(identity, securityInfo).toJson())
                .put("events", toJson(events))
                .put("flags", toJson(flags))
                .put("metrics", metrics.toJson());
    }

    /**
     * Each entry becomes its name and value object, in list order; an empty list gives an empty
     * array.
     */
    public static JSONArray toJson(List<JsonWritable> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (JsonWritable entry : entries) {
            array.put(entry.toJson());
        }
        return array;
    }

    public void post(JSONObject report) throws IOException {
        Settings2.Detail detail = settings.getDetail();
        // Without a trusted endpoint and key the report is dropped silently, before any encryption
        // or network work, and sendNow then returns as if it had sent.
        if (!detail.isTrusted()) {
            return;
        }
        // The whole report text is encrypted for the body; the API key also goes in a header
        // below.
        byte[] body = SecureReporter.buildEncryptedPayload(report.toString(), detail.getEndpoint(), detail.getApiKey(), null);
        HttpURLConnection connection = (HttpURLConnection) new URL(detail.getEndpoint()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty(API_KEY_HEADER, detail.getApiKey());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Integer division keeps only the status class: 204 gives 2 and passes, while 301
            // gives 3 or 500 gives 5 and raise an IOException that sendNow logs.
            if (status / 100 != 2) {
                throw new IOException("report refused: HTTP " + status);
            }
        } finally {
            // Runs even when writing the body or reading the status throws, so the connection is
            // always released.
            connection.disconnect();
        }
    }
}
