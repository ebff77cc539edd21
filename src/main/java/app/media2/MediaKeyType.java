package app.media2;

import app.event.ListChangeInfo;

public final class MediaKeyType extends ListChangeInfo {

	/**
	 * The array is sized to the scene catalog, one slot per scene.
	 */
	public static final MediaKeyType[] VALUES = new MediaKeyType[Scene.ENTRIES.size()];
	public final Scene rawType;
	/** The same scene, under the name the search handlers read. */
	public final Scene scene;

	public MediaKeyType(Scene scene) {
		this.rawType = scene;
		this.scene = scene;
	}
}
