/*
 * Stand-in for Fabric's crash-reporting set-up, which no registry here serves. There is no
 * crash-report service here: with() only keeps the context and kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private final Context context;
    private final Crashlytics[] kits;

    private Fabric(Context context, Crashlytics[] kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * Builds a new instance on every call; the real with() keeps one singleton and initializes the
     * kits.
     */
    public static Fabric with(Context context, Crashlytics... kits) {
        return new Fabric(context.getApplicationContext(), kits);
    }
}
