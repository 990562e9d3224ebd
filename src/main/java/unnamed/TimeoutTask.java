package unnamed;

import TWC.Application;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Aborts a fetch that takes 40 seconds, then moves pages on and tells the user.
 */
final class TimeoutTask extends TimerTask {
    private final HttpFetcher owner;

    private TimeoutTask(HttpFetcher owner) {
        this.owner = owner;
    }

    public final void run() {
        HttpFetcher.abort(owner);
        Application.advancePages();
        Application.showAlert(new Alert(null, "Network not available.  Please try again.", null, AlertType.INFO));
    }

    /**
     * A TimerTask can be scheduled only once, so a second call on the same instance throws
     * IllegalStateException.
     */
    public final void schedule2() {
        if (HttpFetcher.getTimer(owner) == null) {
          HttpFetcher.setTimer(owner, new Timer());
        }
    HttpFetcher.getTimer(owner).schedule(this, 40000);
    }

    /**
     * callback is not used.
     */
    TimeoutTask(HttpFetcher owner, NetworkCallback callback) {
        this(owner);
    }
}
