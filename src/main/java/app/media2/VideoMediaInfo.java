/*
 * Video metadata record that adds duration, frame height and width, audio presence, playback speed
 * and HDR type to the base media record. writeJsonFields stores these under short keys and writes
 * only values that differ from their defaults. The JSON constructor reads them back with the same
 * defaults, so an omitted key restores the default value.
 */
package app.media2;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoMediaInfo extends MediaInfoRecord implements ExtendedMediaInfo2 {

	public boolean hasAudioTrack;
	public long duration3;
	public int frameHeight;
	public int frameWidth;
	public float playbackSpeed;
	public HdrType videoHeader;

	@Override
	public final int getBitDepth() {
		// Returns frameWidth, the value stored under "fw".
		return this.frameWidth;
	}

	@Override
	public final HdrType getColorSpace() {
		return this.videoHeader;
	}

	@Override
	public final long getFrameCount() {
		// Returns duration3, the value stored under "dur".
		return this.duration3;
	}

	@Override
	public final int getOrientation() {
		// Returns frameHeight, the value stored under "fh".
		return this.frameHeight;
	}

	@Override
	public final float getRatio() {
		return this.playbackSpeed;
	}

	@Override
	public final boolean hasAudio() {
		return this.hasAudioTrack;
	}

	@Override
	public final void writeJsonFields(JSONObject jSONObject) throws JSONException {
		super.writeJsonFields(jSONObject);
		// JSONObject.put replaces any "@t" value the superclass may already have written.
		jSONObject.put("@t", "cvdi");
		// Non-positive values are skipped. Because optLong defaults to 0, a duration of -5 reads
		// back as 0.
		if (this.duration3 > 0) {
			jSONObject.put("dur", this.duration3);
		}
		if (this.frameHeight != 0) {
			jSONObject.put("fh", this.frameHeight);
		}
		if (this.frameWidth != 0) {
			jSONObject.put("fw", this.frameWidth);
		}
		// Written only when false, because the reader defaults a missing key to true.
		if (!this.hasAudioTrack) {
			jSONObject.put("aud", false);
		}
		float f = this.playbackSpeed;
		// A speed of 1.005 is omitted and reads back as 1.0, while 1.5 is written. NaN and
		// infinite values are never written.
		if (!Float.isInfinite(f) && !Float.isNaN(f) && Math.abs(this.playbackSpeed - 1F) >= 0.01F) {
			jSONObject.put("pbs", Float.valueOf(this.playbackSpeed));
		}
		if (this.videoHeader != HdrType.NONE) {
			jSONObject.put("vhdr", this.videoHeader.toString());
		}
	}

	public VideoMediaInfo(JSONObject jSONObject) throws JSONException {
		super(jSONObject);
		HdrType loadState;
		boolean optBoolean;
		this.hasAudioTrack = true;
		this.playbackSpeed = 1.0F;
		HdrType loadState2 = HdrType.NONE;
		this.videoHeader = loadState2;
		this.duration3 = jSONObject.optLong("dur");
		this.frameHeight = jSONObject.optInt("fh");
		this.frameWidth = jSONObject.optInt("fw");
		// Defaults to true, matching the writer, which omits the key for true.
		optBoolean = jSONObject.optBoolean("aud", true);
		this.hasAudioTrack = optBoolean;
		this.playbackSpeed = (float) jSONObject.optDouble("pbs", 1.0);
		String optString = jSONObject.optString("vhdr");
		// optString returns an empty string for a missing key, which yields NONE. An unknown name
		// makes valueOf throw IllegalArgumentException.
		if (optString.length() > 0) {
			loadState = HdrType.valueOf(optString);
		} else {
			loadState = loadState2;
		}
		this.videoHeader = loadState;
	}

	/**
	 * Copies only the base fields. The video fields keep their defaults: audio true, speed 1, HDR
	 * NONE, and zero for the rest.
	 */
	public VideoMediaInfo(MediaInfo2 mediaInfo) {
		super(mediaInfo);
		this.hasAudioTrack = true;
		this.playbackSpeed = 1.0F;
		this.videoHeader = HdrType.NONE;
	}
}
