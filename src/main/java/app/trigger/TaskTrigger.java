package app.trigger;

/**
 * Something a broadcast sets off (SystemEventReceiver kind 4).
 */
public interface TaskTrigger {
    /**
     * fire takes no arguments, so a trigger cannot tell which broadcast set it off.
     */
    void fire();
}
