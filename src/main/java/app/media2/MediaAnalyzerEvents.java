package app.media2;

import com.taltato.gallery.media.MediaAnalyzer;

import app.event.AppPrefs;
import app.property.PropertyKey;

public final class MediaAnalyzerEvents {

	public static final MediaAnalyzerEvents INSTANCE = new MediaAnalyzerEvents();
	/**
	 * AppPrefs and property keys are scoped to MediaAnalyzer; IS_READY starts false.
	 */
	public static final AppPrefs INVALIDATED = new AppPrefs(MediaAnalyzer.class, "Invalidated");
	public static final PropertyKey IS_READY = new PropertyKey(MediaAnalyzer.class, "IsReady", Boolean.FALSE, 48);
}
