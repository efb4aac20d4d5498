/*
 * Creates a Counter per check key on first use, keeps keys in first-seen order, and turns them all
 * into one JSON object for reports.
 */
package app.host;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One {@link Counter} per check key, for the reports.
 */
public final class MetricRegistry {
    public final Map<String, Counter> counters = new LinkedHashMap<>();

    public void addTo(String key, Counter.CounterType type, Long millis) {
        Counter counter;
        // Only lookup and insertion hold the map lock; the count is taken under the Counter's own
        // lock, so different keys update in parallel.
        synchronized (counters) {
            counter = counters.get(key);
            if (counter == null) {
                counter = new Counter();
                counters.put(key, counter);
            }
        }
        counter.add(type, millis);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Iterating under the same lock stops a concurrent addTo from changing the map mid-loop.
        synchronized (counters) {
            for (Map.Entry<String, Counter> entry : counters.entrySet()) {
                json.put(entry.getKey(), entry.getValue().toJson());
            }
        }
        return json;
    }
}
