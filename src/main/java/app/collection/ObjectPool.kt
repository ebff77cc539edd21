/*
 * A fixed-capacity ring buffer of pooled objects. offer stores items at writeIndex and poll takes
 * them from readIndex, both wrapping at capacity. size counts the items held, and the highest size
 * seen is published as a trace counter.
 */
package app.collection

import android.os.Trace

class ObjectPool(
    itemType: Class<*>,
    name: String,
    val capacity: Int
) {
    val traceName = "cp.${name}.max"
    val items = java.lang.reflect.Array.newInstance(itemType, capacity) as Array<Any?>

    @Volatile
    var size = 0

    @Volatile
    var readIndex = 0

    @Volatile
    var writeIndex = 0

    @Volatile
    var maxSize = 0

    fun poll(): Any? {
        if (size <= 0) {
            return null
        }

        val obj = items[readIndex]
        items[readIndex] = null

        readIndex += 1
        if (readIndex >= capacity) {
            readIndex = 0
        }

        size -= 1

        return obj
    }

    fun offer(item: Any?): Boolean {
        if (size >= capacity) {
            return false
        }

        // wrap around to the start of the ring buffer
        if (writeIndex >= capacity) {
            items[0] = item
            writeIndex = 1
        } else {
            items[writeIndex] = item
            writeIndex += 1
        }

        size += 1
        // maxSize is a high-water mark. For example, with capacity 4, three offers and then one
        // poll leave size at 2 but maxSize at 3, so the counter changes only on a new peak.
        if (size > maxSize) {
            maxSize = size
            Trace.setCounter(traceName, maxSize.toLong())
        }

        return true
    }
}
