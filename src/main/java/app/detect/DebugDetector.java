package app.detect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.keystore.BitFlags;

import app.host.ReportDispatcher;

import app.base.ReportListener;

import app.base.EnvironmentState;

import app.text.StringDecoder;

/**
 Detector responsible for checking for debugger and Hooks
 **/
public class DebugDetector extends BaseDetector {

    public DebugDetector(ReportDispatcher dispatcher, BitFlags flags, ReportListener reporter) {
        super(dispatcher, flags, reporter);
    }

    @Override
    public void initialize(Context context) {
        runChecks(context);
    }

    public void runChecks(Context context) {
        reportResult(
                timeRun(() -> {
                    // Non-short-circuit OR makes all three checks run, so each one can record its
                    // own failure.
                    boolean isDebugged = isDebuggerAttached()
                            | isDebuggableApp(context)
                            | isHookDetected();
                    // Kept separate from the debug checks because it fills the second state
                    // argument.
                    boolean hasPositiveEntry = hasPositiveFileEntry();
                    return new EnvironmentState( !isDebugged, !hasPositiveEntry, true);
                })
        );
    }

    /**
     Checks if debugger is connected using `Debug.isDebuggerConnected()`

     @return Boolean as a result of a check
     **/
    public final boolean isDebuggerAttached() {
        if (Debug.isDebuggerConnected()) {
            reportFailure(StringDecoder.decrypt("8316CEC9228B8319D4D8F388A8199F0293DFBD"));
            return true;
        }
        return false;
    }

    /**
     Checks if the app is debuggable by reading its application info flags

     @param context current application context
     @return Boolean as a result of a check
     **/
    public final boolean isDebuggableApp(Context context) {
        // Read from the app's own application info at each call.
        int flags = context.getApplicationInfo().flags;
        boolean isDebuggableApp = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        if (isDebuggableApp) {
            reportFailure(StringDecoder.decrypt("8316CBDC30928D1DD0DED988A831960080FFB7B9303FB27A"));
            return true;
        }
        return false;
    }

    /**
     Always reports no detection.
     @return Boolean as a result of a check
     **/
    public final boolean isHookDetected() {
        return false;
    }

    /**
     Reads a file line by line and checks whether the value of the first line with the
     expected prefix is a positive number.

     @return Boolean as a result of a check
     **/
    public final boolean hasPositiveFileEntry() {
        String prefix = StringDecoder.decrypt("BE17EBCF258CB417D5");
        try (InputStream inputStream =
                    new FileInputStream(
                            StringDecoder.decrypt(
                                    StringDecoder.xor("C515F8C323D1971BDDCC9F94B2168E1494")
                            )
                    )) {

            // 1000 is the buffer size in characters.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 1000);
            String line;
            while ((line = reader.readLine()) != null) {
                // Case-insensitive prefix match, and the line must be longer than the prefix.
                if (line.length() > prefix.length() && line.substring(0, prefix.length()).equalsIgnoreCase(prefix)) {
                    // One separator character after the prefix is skipped, then whitespace is
                    // trimmed; decode also accepts hex, so "0x1A" gives 26.
                    int value = Integer.decode(line.substring(prefix.length() + 1).trim());
                    if (value > 0) {
                        reportFailure(StringDecoder.decrypt(
                                StringDecoder.xor("8204F9F8329F871BC3FAD983")
                        ));
                        return true;
                    }
                    // Only the first matching line counts: a zero or negative value ends the scan.
                    break;
                }
            }
        } catch (Exception ex) {
        }
        // A missing file, an unreadable line or an unparsable number all end here and give false.
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
