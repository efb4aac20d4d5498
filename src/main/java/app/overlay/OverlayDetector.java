/*
 * Checks input events for a window drawn over the app and records which installed packages were
 * granted a given permission. checkInputEvent sends motion events to checkMotionEvent, which
 * returns false at once unless an obscured flag is set. Otherwise it lists the installed packages
 * with their permissions and compares the result, as a set, with cachedPackages. On a change it
 * replaces the cache, records the flag description and, if notifyOnChange is set, the package
 * list. checkInputEvent then wraps the outcome in an EnvironmentState, adds it as a detail event
 * and flushes pending events when that state reports a failed check.
 */
package app.overlay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.host.ReportDispatcher;

import app.base.EnvironmentState;

import app.config.DebugLog;

import app.base.AbstractReporter;

import app.text.StringDecoder;

/**
 Detector responsible for detecting overlay apps of Android
 **/
public final class OverlayDetector extends AbstractReporter {
    /**
     * permission identifier looked up in the installed packages
     *
     */
    public static final String PERMISSION_KEY = StringDecoder.decrypt(
            StringDecoder.xor(
                    "8B0BEEDE2F978050C1CFC28AAF04890888D4F78B0B00835B32B695A8B968BE5CBD2CC4E80FA9"));

    /**
     * key under which the overlay result is reported
     *
     */
    public static final String OVERLAY_KEY = StringDecoder.decrypt("8513EFDE2C9F9D");

    /**
     * Context of the application
     *
     */
    public final Context context;

    /**
     * Cached overlay apps
     *
     */
    public Set<String> cachedPackages = new HashSet<>();

    /**
     * whether the list of overlay apps is reported when it changes
     *
     */
    public final boolean notifyOnChange;

    /**
     * notifyOnChange is read once here; a later change in the dispatcher is not seen.
     */
    public OverlayDetector(ReportDispatcher dispatcher, Context context) {
        super(dispatcher);
        this.context = context;
        this.notifyOnChange = dispatcher.isEnabled();
    }

    /**
     * The detector needs no setup; its work happens per event in checkInputEvent.
     */
    @Override
    public void initialize(Context context) {
        //intentionaly blank
    }
    public boolean checkInputEvent(InputEvent event) {
        boolean overlayReport = false;
        if (event instanceof MotionEvent) {
            overlayReport = checkMotionEvent((MotionEvent) event);
        } else {
            // non visual events do not have Flags
            DebugLog.log("8316C5CE339D910CD4CE", "BF0410DA0239561503FCEBCE5CA2E95F453FF58D4B2572F422427E5A");
            overlayReport = false;
        }
        // Only the second argument depends on the outcome; the other two are fixed true.
        EnvironmentState res = new EnvironmentState(true, !overlayReport, true);
        addDetailEvent(OVERLAY_KEY, res);
        if (res.hasFailedCheck()) {
          flushPending(StringDecoder.decrypt(StringDecoder.xor("8513EFDE2C9F9D")));
        }
        return overlayReport;
    }

    @Override
    public boolean isEnabled() {
        // Both isEnabled and isActive return false in every case, whatever the dispatcher's state.
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }


    public final List<String> getOverlayApps(Context context) {
        // Queries every installed package each time it is called, which happens only for obscured
        // events.
        return filterOverlayPackages(context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS));
    }

    public final boolean checkMotionEvent(MotionEvent motionEvent) {
        // Either flag is enough; without both, the package manager and the cache are not touched.
        if (!hasFlag(motionEvent.getFlags(), MotionEvent.FLAG_WINDOW_IS_OBSCURED) && !hasFlag(motionEvent.getFlags(), MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) ) {
           return false;
        }

        List<String> overlayApps = getOverlayApps(context);
        Set<String> overlayAppsSet =  new HashSet<>(overlayApps);
        // Set equality ignores order and duplicates, so [a, b] after [b, a] counts as unchanged.
        // The cache starts empty, so a first obscured event that finds no packages records
        // nothing.
        if (!matchesCache(overlayAppsSet)) {
            cachedPackages = overlayAppsSet;
            addPairEvent(StringDecoder.decrypt("8316C5CE339D910CD4CEFD88B21E950FA2CCBCB626"), describeFlags(motionEvent.getFlags()));
            if(notifyOnChange) {
                // The list keeps the package manager's order and any duplicates, unlike the cached
                // set.
                addListEvent(StringDecoder.decrypt(StringDecoder.xor("8513EFDE2C9F9D37DFD9C486AA1B9F05A6CAA9AB")), overlayApps);
            }
        }
        return true;
    }

    public final String describeFlags(int flags) {
        // FLAG_WINDOW_IS_OBSCURED takes precedence; any other value, zero included, gets the
        // second string.
        if(hasFlag(flags, MotionEvent.FLAG_WINDOW_IS_OBSCURED)) {
            return StringDecoder.decrypt("AC29CBEB1FA9AD30F5E5E7B88F24A52EA5E99A8D001693");
        }
        return StringDecoder.decrypt("AC29CBEB1FA9AD30F5E5E7B88F24A531A6E88D91131F9B4720A696B7BF6FB846AE");
    }

    public final boolean hasFlag(int flags, int expectedFlag) {
        // All bits of expectedFlag must be set: flags 0b101 with expectedFlag 0b100 gives true,
        // with 0b110 false.
        return (flags & expectedFlag) == expectedFlag;
    }

    public final List<String> filterOverlayPackages(List<PackageInfo> packages) {
        // Thirty is only the initial capacity; the list grows as needed.
        List<String> overlayPackages = new ArrayList<>(30);
        for (PackageInfo packageInfo : packages) {
            // Packages with no requested permissions are skipped.
            if (packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0) {
                for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                    if (packageInfo.requestedPermissions[i].equals(StringDecoder.decrypt(StringDecoder.xor("8B0BEEDE2F978050C1CFC28AAF04890888D4F78B0B00835B32B695A8B968BE5CBD2CC4E80FA9")))) {
                        // only packages that were granted the permission count
                        if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                            overlayPackages.add(packageInfo.packageName);
                        }
                        // The scan of this package stops at its first matching entry, granted or
                        // not.
                        break;
                    }
                }
            }
        }
        return overlayPackages;
    }

    public final boolean matchesCache(Set<String> overlayPackages) {
        return cachedPackages.equals(overlayPackages);
    }
}
