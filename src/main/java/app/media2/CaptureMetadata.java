/*
 * Holds capture metadata for one media item: width, height and panorama and raw flags. isPending
 * reports the raw flag and isRotated reports the panorama flag.
 */
package app.media2;

import org.json.JSONException;
import org.json.JSONObject;

public final class CaptureMetadata extends MediaInfoRecord implements ExtendedMediaInfo {
	public int width;
	public int height;
	public boolean panorama;
	public boolean raw;

	public CaptureMetadata(MediaInfo2 key) {
		super(key);
	}

	public CaptureMetadata(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public final boolean isPending() {
		return raw;
	}

	@Override
	public final int getWidth2() {
		return width;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final boolean isRotated() {
		return panorama;
	}

	@Override
	public final void writeJsonFields(JSONObject json) throws JSONException {
		super.writeJsonFields(json);
		json.put("@t", "cpti");
		// Only non-default values are written, so a zero size or a false flag leaves its key out
		// of the JSON.
		if (height != 0) {
			json.put("h", height);
		}
		if (panorama) {
			json.put("pano", true);
		}
		if (raw) {
			json.put("raw", true);
		}
		if (width != 0) {
			json.put("w", width);
		}
	}
}
