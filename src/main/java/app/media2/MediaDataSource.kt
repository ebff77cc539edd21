package app.media2

/**
 * A source feeding a media grid that the grid holds back while its list is fast-scrolled: paused
 * when the fast scroller's thumb is grabbed (MediaFragmentTouchListener), resumed when the fast
 * scroll completes (MediaGridFragment.completeFastMediaListViewScrolling), so the cells passed over
 * start no loading.
 */
interface MediaDataSource {
    /**
     * true holds back loading while fast-scrolling. false lets it resume.
     */
    fun setPaused(paused: Boolean)
}
