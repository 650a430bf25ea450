// Stand-in for the SuperAwesome SDK (an ad service's client, not rebuilt here).
package tv.superawesome.sdk.publisher;

public class SAVersion {
    public static String getSDKVersion(String plugin_name) {
        return "stand-in";
    }
}
