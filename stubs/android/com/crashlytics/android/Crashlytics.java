// Stand-in for the Crashlytics kit (crash reporting is a service not rebuilt here): it reports
// nothing.
package com.crashlytics.android;

public class Crashlytics {
}
