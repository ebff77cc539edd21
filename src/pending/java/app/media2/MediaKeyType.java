package app.media2;

import app.event.ListChangeInfo;

public final class MediaKeyType extends ListChangeInfo {

	/**
	 * The array is sized to the scene catalog, one slot per scene.
	 */
	public static final MediaKeyType[] VALUES = new MediaKeyType[Scene.ENTRIES.size()];
	public final Scene rawType;

	public MediaKeyType(Scene scene) {
		this.rawType = scene;
	}
}
