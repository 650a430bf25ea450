// Stand-in for the SuperAwesome SDK (an ad service's client, not rebuilt here).
package tv.superawesome.sdk.publisher;

public enum SAEvent {
    adLoaded, adEmpty, adFailedToLoad, adShown, adFailedToShow, adClicked, adEnded, adClosed
}
