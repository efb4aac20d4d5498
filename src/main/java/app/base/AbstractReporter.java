/*
 * Gathers report entries in two buffers and hands them to the ReportDispatcher. The add methods
 * wrap each name and value in a JsonWritable, flag entries going to pendingEvents and the rest to
 * events. Pass/fail results skip the buffers and go straight to the MetricRegistry. sendIfChanged
 * compares both buffers with the snapshot last sent and either drops them or sends them through
 * sendOrFlush. sendOrFlush takes the async path only for state 0 on the main thread.
 */
package app.base;

import android.os.Looper;

import app.host.CertificateReport;
import app.host.Counter;
import app.host.JsonEntryReport;
import app.host.JsonWritable;
import app.host.MetricRegistry;
import app.host.ReportDispatcher;
import app.host.StringListAttribute;
import app.host.StringProperty;
import app.strmatch.EncodedStringMatcher;
import app.text.StringDecoder;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AbstractReporter implements Module {

    public static final String TAG = StringDecoder.decrypt("A30BE9C5249B8A0AFDC5D7");

    public final ReportDispatcher core;
    /**
     * Fetched once from the dispatcher at construction, so every counter call later goes to this
     * same registry.
     */
    public final MetricRegistry sink;

    public final List<JsonWritable> events = new ArrayList<>();
    /**
     * Filled only by addFlagEvent, and handed to the dispatcher as a separate list from events.
     */
    public final List<JsonWritable> pendingEvents = new ArrayList<>();

    /**
     * Stays null until the first sendIfChanged, then holds the combined events-then-pendingEvents
     * snapshot from the last send.
     */
    public List<JsonWritable> lastSent = null;

    public AbstractReporter(ReportDispatcher core) {
        this.core = core;
        this.sink = core.getMetrics();
    }

    public void addListEvent(String name, List<String> reports) {
        if (EncodedStringMatcher.matchesEncoded("8E00E8D927", StringDecoder.decrypt("9800E6C9218D81"))) {
            // The decoded values are computed and discarded.
            StringDecoder.xor(StringDecoder.hexToBytes("A30BE9C5249B8A0AFDC5D7"));
            StringDecoder.xor(StringDecoder.hexToBytes("A90DEFCF2BB08513D49090"));
            StringDecoder.xor(StringDecoder.hexToBytes("C645E3C22691DE5E"));
            reports.toString();
        }
        // Appended whether or not the branch above matched, so the branch never changes what gets
        // buffered.
        events.add(new StringListAttribute(name, reports));
    }

    public void addPairEvent(String name, String report) {
        if (EncodedStringMatcher.matchesEncoded("8E00E8D927", StringDecoder.decrypt("9800E6C9218D81"))) {
            // The decoded values are computed and discarded.
            StringDecoder.xor(StringDecoder.hexToBytes("A30BE9C5249B8A0AFDC5D7"));
            StringDecoder.xor(StringDecoder.hexToBytes("A90DEFCF2BB08513D49090"));
            StringDecoder.xor(StringDecoder.hexToBytes("C645E3C22691DE5E"));
        }
        events.add(new StringProperty(name, report));
    }

    public void addJsonEvent(String name, JSONObject report) {
        if (EncodedStringMatcher.matchesEncoded("8E00E8D927", StringDecoder.decrypt("9800E6C9218D81"))) {
            // The decoded values are computed and discarded.
            StringDecoder.xor(StringDecoder.hexToBytes("A30BE9C5249B8A0AFDC5D7"));
            StringDecoder.xor(StringDecoder.hexToBytes("A90DEFCF2BB08513D49090"));
            StringDecoder.xor(StringDecoder.hexToBytes("C645E3C22691DE5E"));
            report.toString();
        }
        events.add(new JsonEntryReport(name, report));
    }

    public void addCertEvent(String name, X509Certificate report) {
        if (EncodedStringMatcher.matchesEncoded("8E00E8D927", StringDecoder.decrypt("9800E6C9218D81"))) {
            // The decoded values are computed and discarded.
            StringDecoder.xor(StringDecoder.hexToBytes("A30BE9C5249B8A0AFDC5D7"));
            StringDecoder.xor(StringDecoder.hexToBytes("A90DEFCF2BB08513D49090"));
            StringDecoder.xor(StringDecoder.hexToBytes("C645E3C22691DE5E"));
            report.toString();
        }
        events.add(new CertificateReport(name, report));
    }

    public void addDetailEvent(String name, EnvironmentState result) {
        // Never buffered: the result turns into FAILED or PASSED and goes to the registry right
        // away, with the duration that timeRun stored on it.
        dispatchCounter(name, result.hasFailedCheck() ? Counter.CounterType.FAILED : Counter.CounterType.PASSED, result.getTimestamp());
    }

    public void addFlagEvent(String key, String value) {
        if (EncodedStringMatcher.matchesEncoded("8E00E8D927", StringDecoder.decrypt("9800E6C9218D81"))) {
            // The decoded values are computed and discarded.
            StringDecoder.xor(StringDecoder.hexToBytes("A30BE9C5249B8A0AFDC5D7"));
            StringDecoder.xor(StringDecoder.hexToBytes("AC00EBD8358C815EC5CFC393AF199D4184D2BCBB391DB6731AD3F4"));
            StringDecoder.xor(StringDecoder.hexToBytes("C645E3C22691DE5E"));
        }
        // Flag entries alone go to pendingEvents, so they reach the dispatcher as its third
        // argument.
        pendingEvents.add(new StringProperty(key, value));
    }

    /**
     * Work whose duration is measured by {@link #timeRun(Task)}.
     */
    public interface Task {
        EnvironmentState run();
    }

    public EnvironmentState timeRun(final Task task) {
        // Whole milliseconds from the monotonic clock, so wall-clock changes can't distort the
        // duration. For example, a start of 1500 ms and an end of 1742 ms store 242.
        final long startTime = System.nanoTime() / 1000000;
        final EnvironmentState result = task.run();
        // The task must return a non-null result, or this line throws before any timestamp is set.
        result.setTimestamp(System.nanoTime() / 1000000 - startTime);
        return result;
    }

    public final void dispatchCounter(String key, Counter.CounterType value, Long timestamp) {
        sink.addTo(key, value, timestamp);
    }

    /**
     * Hands copies of the collected events to the dispatcher's async path and clears the buffers.
     */
    public void flushPending(String payload) {
        // With both buffers empty, nothing is sent and the dispatcher is not called.
        if (!events.isEmpty() || !pendingEvents.isEmpty()) {
            // The copies matter because the buffers are cleared right after sendAsync returns, and
            // the dispatcher must keep lists that clearing cannot empty.
            List<JsonWritable> eventsToSend = new ArrayList<>(events.size());
            eventsToSend.addAll(events);
            List<JsonWritable> pendingEventsToSend = new ArrayList<>(pendingEvents.size());
            pendingEventsToSend.addAll(pendingEvents);
            core.sendAsync(payload, eventsToSend, pendingEventsToSend);
            events.clear();
            pendingEvents.clear();
        }
    }

    /**
     * Flushes all collected events to the dispatcher and clears the buffer.
     */
    public final void flush(String payload) {
        if (!events.isEmpty() || !pendingEvents.isEmpty()) {
            // The live lists are passed, and the clear below runs only after sendNow returns.
            core.sendNow(payload, events, pendingEvents);
            events.clear();
            pendingEvents.clear();
        }
    }

    public void sendIfChanged(final String seed, final Integer state) {
        int first_count = events.size();
        int second_count = pendingEvents.size();
        // Sized for both buffers so the snapshot holds events first, then pendingEvents.
        List<JsonWritable> eventsToCheck = new ArrayList<>(first_count + second_count);
        eventsToCheck.addAll(events);
        eventsToCheck.addAll(pendingEvents);
        // On the first call nothing exists to compare against, so the snapshot is stored and sent.
        if (lastSent == null) {
            lastSent = eventsToCheck;
            sendOrFlush(seed, state);
            return;
        }
        // Size plus containsAll ignores order and can't tell duplicates apart. [A, A, B] and [A,
        // B, B] both have size 3 and contain each other, so they count as unchanged.
        if (lastSent.size() == eventsToCheck.size() && lastSent.containsAll(eventsToCheck)) {
            // Unchanged content is discarded without a send, and lastSent keeps the earlier
            // snapshot.
            events.clear();
            pendingEvents.clear();
        } else {
            lastSent = eventsToCheck;
            sendOrFlush(seed, state);
        }
    }

    /**
     * Empty here, so a subclass that needs the text pair must override it.
     */
    public void onTextHook(String encoded, String decoded) {
    }

    /**
     * Flushes the collected events.
     * <p>
     * On the main thread with a state of 0 the events go through {@link #flushPending(String)},
     * otherwise through {@link #flush(String)}.
     *
     * @param seed  identifier passed to the dispatcher
     * @param state state value
     */
    public void sendOrFlush(final String seed, final Integer state) {
        // A null state, a nonzero state or a call off the main thread all take the synchronous
        // flush. For example, state 0 on a background thread still calls flush.
        if (state != null && state == 0 && isMainThread()) {
            flushPending(seed);
        } else {
            flush(seed);
        }
    }

    public boolean isRetryable(final Integer state) {
        // Null gives false. 3 and above give true, 2 and below give false.
        return state != null && state > 2;
    }

    public final boolean isMainThread() {
        // A thread with no looper gets null from myLooper, which never equals the main looper, so
        // the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
