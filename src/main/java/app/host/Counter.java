/*
 * Tallies passes and failures for one check and keeps each given duration in arrival order; add
 * and toJson share the object's lock, so a snapshot never sees a half-applied update.
 */
package app.host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcomes of one check: how often it passed and failed, and how long each run took.
 */
public final class Counter {

    public enum CounterType {
        PASSED,
        FAILED
    }

    public int passed;
    public int failed;
    public final JSONArray times = new JSONArray();

    public synchronized void add(CounterType type, Long millis) {
        if (type == CounterType.PASSED) {
            passed++;
        } else {
            failed++;
        }
        // A null duration still counts the outcome but adds no time, so times may hold fewer
        // entries than passed plus failed.
        if (millis != null) {
            times.put(millis.longValue());
        }
    }

    public synchronized JSONObject toJson() throws JSONException {
        // The times array is copied by reparsing its text, so the result doesn't share the live
        // array.
        return new JSONObject()
                .put(CounterType.PASSED.name(), passed)
                .put(CounterType.FAILED.name(), failed)
                .put("times", new JSONArray(times.toString()));
    }
}
