// Stand-in for the SuperAwesome SDK (an ad service's client, not rebuilt here).
package tv.superawesome.sdk.publisher;

import android.app.Application;

public class AwesomeAds {
    public static Application application;

    public static boolean logging;

    public static void init(Application app, boolean logging_enabled) {
        application = app;
        logging = logging_enabled;
    }
}
