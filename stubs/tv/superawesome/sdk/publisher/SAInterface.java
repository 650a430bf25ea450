// Stand-in for the SuperAwesome SDK (an ad service's client, not rebuilt here).
package tv.superawesome.sdk.publisher;

public interface SAInterface {
    void onEvent(int placement_id, SAEvent event);
}
