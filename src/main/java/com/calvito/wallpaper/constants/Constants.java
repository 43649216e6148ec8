/*
 * Holds the app id BaseApplication passes to the Bugly crash reporter.
 */
package com.calvito.wallpaper.constants;

public class Constants {

        public final static String CRASH_APP_ID = "YOUR_BUGLY_APP_ID";

}
