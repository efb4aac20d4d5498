/*
 * Turns a reported reaction code into an action: nothing, a local broadcast with the details, a
 * broadcast followed by a delayed shutdown, or an immediate shutdown. Null and unknown codes also
 * shut the app down. LocalBroadcastManager keeps the broadcast inside the app. The counters passed
 * in are only handed back through getReactions.
 */
package app.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.text.StringDecoder;

public class ThreatResponder implements ReportListener {

    public static final String RESPONSE_ACTION =
            StringDecoder.decrypt("BE24C6FF05BDBB37FFECFF");
    public static final String RESPONSE_EXTRA =
            StringDecoder.xor(StringDecoder.hexToBytes("A32BCCE31FBAA52AF0"));
    public static final int KILL_DELAY_MS = 7000;

    public final Context context;
    public final LocalBroadcastManager broadcastManager;
    public final Settings2.Counters reactions;

    public ThreatResponder(Context context, Settings2.Counters reactions) {
        this.context = context;
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.reactions = reactions;
    }

    @Override
    public void report(Integer threatType, String details) {
        // A null code ends the app at once, just as an unknown code does.
        if (threatType == null) {
            StringDecoder.decrypt("BE0DF8C9218AB61BD0C9C48EA919");
            StringDecoder.xor(StringDecoder.hexToBytes("BF0BEEC926978A1BD58AC282A7148E0888D4F7"));
            killApp();
            return;
        }
        // 0: ignore, 1: broadcast, 2: broadcast then kill after a delay, 3: kill now
        switch (threatType) {
            case 0:
                break;
            case 1:
                sendBroadcast(details);
                break;
            case 2:
                sendBroadcast(details);
                scheduleKill();
                break;
            case 3:
                killApp();
                break;
            default:
                StringDecoder.decrypt("BE0DF8C9218AB61BD0C9C48EA919");
                StringDecoder.xor(StringDecoder.hexToBytes("BF0BE1C22F898A5EC3CFD184B21E950FC7CEA0A8377D"));
                killApp();
                break;
        }
    }

    public final void scheduleKill() {
        // Posts to the main looper, so the kill runs on the main thread 7 s after this call, even
        // when report was called from a background thread.
        new Handler(Looper.getMainLooper()).postDelayed(this::killApp, KILL_DELAY_MS);
    }

    public final void killApp() {
        // Inside an Activity, finishAffinity closes it and the activities below it in its task.
        // Otherwise, every app task is removed and the process is killed. System.exit(0) follows
        // either branch.
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(
                    StringDecoder.decrypt("8B06FEC536979007"));
            if (am != null) {
                for (ActivityManager.AppTask task : am.getAppTasks()) {
                    task.finishAndRemoveTask();
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        System.exit(0);
    }

    @Override
    public Settings2.Counters getReactions() {
        return reactions;
    }

    public final void sendBroadcast(String payload) {
        // Builds the action and extra key from the same decoded values as RESPONSE_ACTION and
        // RESPONSE_EXTRA, so receivers can filter on those constants.
        Intent intent = new Intent(StringDecoder.decrypt("BE24C6FF05BDBB37FFECFF"));
        intent.putExtra(StringDecoder.xor(StringDecoder.hexToBytes("A32BCCE31FBAA52AF0")), payload);
        broadcastManager.sendBroadcast(intent);
    }
}
