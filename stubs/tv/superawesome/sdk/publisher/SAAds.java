// Stand-in for the SuperAwesome SDK (an ad service's client, not rebuilt here): the ads of one kind.
// A load makes a blank ad available from the main looper, as an answer from the network would come;
// a play shows it at once.
package tv.superawesome.sdk.publisher;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

public class SAAds {
    /** Kept so that a test can deliver what a real SDK sends. */
    public SAInterface listener;

    public final HashSet<Integer> available = new HashSet<Integer>();

    private final boolean video;

    SAAds(boolean video) {
        this.video = video;
    }

    void load(final int placement_id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                available.add(placement_id);
                send(placement_id, SAEvent.adLoaded);
            }
        });
    }

    void play(int placement_id) {
        if (!available.remove(placement_id)) {
            send(placement_id, SAEvent.adFailedToShow);
            return;
        }
        send(placement_id, SAEvent.adShown);
        if (video) {
            send(placement_id, SAEvent.adEnded);
        }
        send(placement_id, SAEvent.adClosed);
    }

    private void send(int placement_id, SAEvent event) {
        if (listener != null) {
            listener.onEvent(placement_id, event);
        }
    }
}
