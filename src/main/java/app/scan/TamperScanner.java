/*
 * Collects the base APK path and any split APK paths, asks DeviceChecks whether they are tampered,
 * and passes a timed result to bind. Overriding the key, reaction and flag makes the inherited
 * bind set TAMPERED and report under the tamper key at the tamper reaction instead of the root
 * defaults.
 */
package app.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.base.EnvironmentState;
import app.base.RemoteConfig;
import app.base.ReportListener;
import app.host.ReportDispatcher;
import app.keystore.BitFlags;
import app.keystore.Storage;
import app.settings.DeviceChecks;
import app.settings.SettingsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tamper module: checks that the app's APKs are whole.
 */
public class TamperScanner extends SettingsItem {

    public TamperScanner(ReportDispatcher dispatcher, BitFlags flags, ReportListener listener) {
        super(dispatcher, flags, listener);
    }

    @Override
    public String getKey() {
        return RemoteConfig.KEY_TAMPER;
    }

    @Override
    public Integer getReaction() {
        return listener.getReactions().getTamperReaction();
    }

    @Override
    public int getFlag() {
        return Storage.Keys.TAMPERED;
    }

    @Override
    public void initialize(Context context) {
        scan(context);
    }

    public void scan(Context context) {
        bind(timeRun(() -> {
            List<String> apks = new ArrayList<>();
            ApplicationInfo info = context.getApplicationInfo();
            apks.add(info.sourceDir);
            // splitSourceDirs is null when the app has no splits, so only the base APK is checked
            // then.
            if (info.splitSourceDirs != null) {
                apks.addAll(Arrays.asList(info.splitSourceDirs));
            }
            boolean tampered = DeviceChecks.isApkTampered(apks.toArray(new String[0]));
            if (tampered) {
                // The full path list is recorded only on failure; a passing scan adds no list
                // event.
                addListEvent(getKey(), apks);
            }
            // The first argument is true only when the scan passed; the other two are given as
            // true.
            return new EnvironmentState(!tampered, true, true);
        }));
    }
}
