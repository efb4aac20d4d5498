package app.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.util.Observable;

/**
 * Tells its observers, with a Boolean, when the accessibility state that it watches changes.
 * With no manager there is nothing to watch.
 */
public final class AccessibilityMonitor extends Observable implements AccessibilityManager.AccessibilityStateChangeListener {
    public static AccessibilityMonitor instance;

    /**
     * Only the first call makes and registers the instance. Later calls return it and ignore their
     * arguments, so a manager passed later is never registered.
     */
    public static synchronized AccessibilityMonitor getInstance(AccessibilityManager manager, Context context) {
        if (instance == null) {
            instance = new AccessibilityMonitor();
            if (manager != null) {
                manager.addAccessibilityStateChangeListener(instance);
            }
        }
        return instance;
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        // Observable sends nothing unless setChanged comes first.
        setChanged();
        notifyObservers(enabled);
    }
}
