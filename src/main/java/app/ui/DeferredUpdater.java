package app.ui;

/**
 * Something brought up to date later, at most once per request round: updatePending is cleared
 * just before update() runs, so a request made during update() schedules another round.
 */
public abstract class DeferredUpdater {
    /**
     * Clearing this after update() instead of before would drop requests made during update().
     */
    public boolean updatePending;

    public abstract void update();
}
