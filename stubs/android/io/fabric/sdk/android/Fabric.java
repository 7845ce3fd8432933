// Stand-in for Fabric's SDK entry point (crash reporting is a service not rebuilt here): it
// accepts the kits the app starts and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
