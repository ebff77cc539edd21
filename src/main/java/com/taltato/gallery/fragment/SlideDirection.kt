package com.taltato.gallery.fragment

/**
 * Direction in which a control slides out of view when hidden.
 */
enum class SlideDirection {
    /**
     * This is the only value, so code that picks a direction always gets this one.
     */
    SLIDE_DOWN
}
