package model

import app.media2.MediaInfo2

/**
 * One side of a grid view-mode transition: the media of the cell that moves, so the grid can tell
 * whether both sides show the same media (MediaGridFragment.calculateTransitionAlphas).
 */
class MediaTransitionItem(val media: MediaInfo2)
