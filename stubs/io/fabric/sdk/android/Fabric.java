// Stand-in for Fabric (not served here): with() only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        // Only logs here; Fabric starts each kit.
        Log.d("Fabric", kits.length + " kit(s) for " + context.getPackageName());
    }
}
