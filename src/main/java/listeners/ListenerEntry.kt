package listeners

/**
 * One registered listener: the events sent to it are collected in flags, notified tells that it was
 * sent something, and a released entry is sent nothing more (UiDispatchTask kind 4).
 */
class ListenerEntry(@JvmField val listener: Any) {
    @JvmField
    var released = false

    @JvmField
    var notified = false

    /**
     * This is a set, so a flag sent twice is recorded once.
     */
    @JvmField
    val flags = HashSet<Int>()
}
