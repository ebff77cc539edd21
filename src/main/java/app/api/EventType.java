package app.api;

/**
 * Kind of a model-loader statistics event; the loader keeps one statistics bucket per kind.
 */
public enum EventType {
    /**
     * Each kind here gets its own statistics bucket in the loader.
     */
    UNKNOWN_EVENT,
    AGGREGATED_ON_DEVICE_SUBJECT_SEGMENTATION_INFERENCE
}
