package app.locale

import android.content.Context

/**
 * The bandwidth estimate of the current network, kept per network type and country (the device's
 * locale when telephony gives no network country). DispatchRunnable kind 27 updates it when the
 * network type changes; the estimate starts from the initial value of that network type.
 */
class LocaleStateHolder(
    context: Context?,
    initialEstimates: Map<Int, Long>,
    resetOnChange: Boolean,
    sampleListener: (Int, Long, Long) -> Unit,
) {
    @JvmField
    val state = State(context?.applicationContext, initialEstimates, resetOnChange, sampleListener)

    class State(
        @JvmField val context: Context?,
        private val initialEstimates: Map<Int, Long>,
        @JvmField val resetOnChange: Boolean,
        private val sampleListener: (Int, Long, Long) -> Unit,
    ) {
        @JvmField var networkType = 0
        @JvmField var countryCode: String? = null
        @JvmField var estimate = 0L
        @JvmField var activeCount = 0
        @JvmField var sampleStartMs = 0L
        @JvmField var sampleBytes = 0L
        @JvmField var totalBytes = 0L
        @JvmField var totalElapsedMs = 0L
        @JvmField val percentile = Percentile()
        // Starts at Long.MIN_VALUE, so the first sample is reported even when empty, unless its
        // estimate is exactly that value.
        private var lastReportedEstimate = Long.MIN_VALUE

        /** The initial estimate for a network type; unknown types take the estimate of type 0. */
        fun resolveLocale(networkType: Int): Long {
            // With {0: 500000}, an unknown type 7 gives 500000. With neither the type nor 0
            // present, DEFAULT_ESTIMATE 1,000,000 is used.
            return initialEstimates[networkType] ?: initialEstimates[0] ?: DEFAULT_ESTIMATE
        }

        /** Reports a sample, unless it is empty and the estimate did not change since the last one. */
        fun updateCounters(elapsedMs: Int, bytes: Long, estimate: Long) {
            // A sample is skipped only when all three hold; an empty sample with a new estimate is
            // still reported.
            if (elapsedMs == 0 && bytes == 0L && estimate == lastReportedEstimate) {
                return
            }
            // The estimate is remembered before the listener runs, so a throwing listener still
            // counts it as reported.
            lastReportedEstimate = estimate
            sampleListener(elapsedMs, bytes, estimate)
        }
    }

    /** Weighted samples of the transfer rate; sortOrder -1 means not sorted yet. */
    class Percentile {
        /**
         * Each entry is a LongArray sample; sortOrder, nextIndex and totalWeight describe this
         * list.
         */
        @JvmField val entries = ArrayList<LongArray>()
        @JvmField var sortOrder = -1
        @JvmField var nextIndex = 0
        @JvmField var totalWeight = 0
    }

    companion object {
        const val DEFAULT_ESTIMATE = 1_000_000L
    }
}
