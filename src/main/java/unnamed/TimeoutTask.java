/*
 * Aborts an HttpFetcher after 40 seconds. schedule arms the task on the fetcher's Timer, created
 * on first use; when it fires, it closes connections, calls advancePages and shows a network
 * alert.
 */
package unnamed;

import TWC.Application;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class TimeoutTask extends TimerTask {
    private final HttpFetcher owner;

    private TimeoutTask(HttpFetcher owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.closeConnections();
        Application.advancePages();
        Application.showAlert(new Alert(null, "Network not available.  Please try again.", null, AlertType.INFO));
    }

    public final void schedule() {
        if (owner.timeoutTimer == null) {
          owner.timeoutTimer = new Timer();
        }
    // A TimerTask can be scheduled only once, so each timeout needs a new instance.
    owner.timeoutTimer.schedule(this, 40000);
    }

    TimeoutTask(HttpFetcher owner, ResultCallback callback) {
        this(owner);
    }
}
