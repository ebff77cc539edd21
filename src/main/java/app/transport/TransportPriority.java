package app.transport;

/**
 * Priority of an event sent through the transport; each value has its own upload schedule.
 */
public enum TransportPriority {
    /**
     * Declaration order is not priority order: VERY_LOW sits between DEFAULT and HIGHEST.
     */
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
