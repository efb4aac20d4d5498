/*
 * Passes debug messages with their tag unchanged to Logger.logDebug.
 */
package app.config;

import app.log.Logger;

public class DebugLog {

    public static void log(String tag, String msg) {
        Logger.logDebug(tag, msg);
    }
}
