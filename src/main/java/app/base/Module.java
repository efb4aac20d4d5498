/*
 * Contract for components that are initialized with an Android Context and then report whether
 * they are active and enabled.
 */
package app.base;

import android.content.Context;

public interface Module {


    /**
     * @param context Android context
     */
    void initialize(Context context);

    boolean isActive();

    boolean isEnabled();
}
