/* Stand-in for the Maps SDK (not run here, see README): nothing to load, so it always succeeds. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
