/*
 * Turns each callback from a filmstrip page's media view into work on the owning view holder, with
 * the type given at construction choosing which event an instance handles. Each case forwards the
 * value to the holder's matching listener field when one is set. Type 1 also posts the holder's
 * fadeInHandler, types 3 and 4 refresh video progress, and type 2 checks the video's stored
 * length. Type 4 also takes or releases audio focus through the shared settings object, whose
 * stored request tells later calls whether focus is held. Every case returns Unit.
 */
package app.gallery.ui;

import app.core.AudioFocusListener;
import app.core.AudioSettingsHolder;
import app.core.AudioFocusState;
import app.core.LazyComponent;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.ExtendedMediaInfo2;
import app.media2.ExtendedMediaInfo3;
import app.media2.MediaInfo2;
import app.task.ScheduledRunnable;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.util.Log;

import com.taltato.gallery.SystemSettingsManagerImpl;
import com.taltato.gallery.fragment.FilmstripItemCallback2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * type is fixed per instance; values 0 to 4 have their own cases and any other value treats the
 * argument as a MediaViewMode.
 */
public final class MediaStateListener implements functions.Callback2 {
    public final int type;
    public final FilmstripMediaInfoItemViewHolder owner;

    public MediaStateListener(FilmstripMediaInfoItemViewHolder owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object view, Object value) {
        ExtendedMediaInfo2 video = null;
        Unit unit = Unit.INSTANCE;
        FilmstripMediaInfoItemViewHolder owner = this.owner;
        switch (this.type) {
            case 0: {
                Boolean hdr = (Boolean)value;
                FilmstripItemCallback2 listener = owner.hdrContentChangedListener;
                if (listener != null) {
                    listener.invoke(owner, hdr);
                }

                return unit;
            }
            case 1: {
                Boolean valid = (Boolean)value;
                FilmstripItemCallback2 listener = owner.validContentChangedListener;
                if (listener != null) {
                    listener.invoke(owner, valid);
                }

                ScheduledRunnable.tryPostNow(owner.fadeInHandler);
                return unit;
            }
            case 2: {
                Long duration = (Long)value;
                long actualDuration = duration;
                Object mediaInfo = owner.element;
                // Only ExtendedMediaInfo2 elements are checked here; for any other element only
                // the listener below is called.
                if (mediaInfo instanceof ExtendedMediaInfo2) {
                    video = (ExtendedMediaInfo2)mediaInfo;
                }

                if (video != null) {
                    // A frame count of zero or less counts as missing, so a warning is logged and
                    // progress and media details are rebuilt; otherwise both values are only
                    // logged when debug logging is on.
                    if (video.getFrameCount() <= 0L) {
                        Log.println(5, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                "onVideoDurationReady, duration of video " + video.getKey()
                                        + " is unavailable, fall-back to actual duration: " + actualDuration);
                        owner.updateVideoProgress();
                        owner.bindMediaDetails(video, false);
                    } else if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                "onVideoDurationReady, duration of video " + video.getKey() + ": " + video.getFrameCount()
                                        + ", actual duration: " + actualDuration);
                    }
                }

                // The listener gets the reported duration in every case, whether or not the
                // element was a video.
                FilmstripItemCallback2 listener = owner.videoDurationReadyListener;
                if (listener != null) {
                    listener.invoke(owner, duration);
                }

                return unit;
            }
            case 3: {
                Long position = (Long)value;
                owner.updateVideoProgress();
                FilmstripItemCallback2 listener = owner.videoProgressChangedListener;
                if (listener != null) {
                    listener.invoke(owner, position);
                }

                return unit;
            }
            case 4: {
                VideoState state = (VideoState)value;
                owner.updateVideoProgress();
                FilmstripItemCallback2 listener = owner.videoStateChangedListener;
                if (listener != null) {
                    listener.invoke(owner, state);
                }

                // The has-audio flag comes from whichever media type the owner holds; other types
                // count as having no audio.
                MediaInfo2 mediaInfo = (MediaInfo2)owner.element;
                boolean hasAudio;
                if (mediaInfo instanceof ExtendedMediaInfo2) {
                    hasAudio = ((ExtendedMediaInfo2)mediaInfo).hasAudio();
                } else if (mediaInfo instanceof ExtendedMediaInfo3) {
                    hasAudio = ((ExtendedMediaInfo3)mediaInfo).hasAudio();
                } else {
                    hasAudio = false;
                }

                int ordinal = owner.mediaView.getVideoState().ordinal();
                LazyComponent settingsHolder = owner.audioSettingsHolder;
                // Audio focus is handled only for media with audio. Ordinal 4 requests focus;
                // ordinals 0, 3 and 5 abandon it; other states do nothing. This is based on the media
                // view's current state, not the value passed in.
                if (ordinal != 0 && ordinal != 3) {
                    if (ordinal == 4) {
                        if (hasAudio) {
                            SystemSettingsManagerImpl settings = (SystemSettingsManagerImpl)((AudioSettingsHolder)settingsHolder.getValue());
                            AudioManager manager = settings.audioManager;
                            // A missing audio manager or a request already held ends the call
                            // early, so repeated ordinal-4 callbacks never stack requests.
                            if (manager == null) {
                                Log.println(5, TaskUtils.galleryTag(settings.getComponentName()),
                                        "requestAudioFocus, audio manager is not existed");
                                return unit;
                            }

                            if (settings.audioFocusRequest != null) {
                                Log.println(5, TaskUtils.galleryTag(settings.getComponentName()), "requestAudioFocus, already requested");
                                return unit;
                            }

                            // 2 is AudioManager.AUDIOFOCUS_GAIN_TRANSIENT; with
                            // setWillPauseWhenDucked(true) the system calls the AudioFocusListener
                            // instead of lowering the volume itself when playback would be ducked.
                            settings.audioFocusRequest = (new AudioFocusRequest.Builder(2)).setOnAudioFocusChangeListener(new AudioFocusListener(0, settings)).setWillPauseWhenDucked(true).build();
                            int result = manager.requestAudioFocus(settings.audioFocusRequest);
                            // requestAudioFocus returns 1 (AUDIOFOCUS_REQUEST_GRANTED) only on
                            // success, so canPlayVideoKey is true only then, while 0 for failed
                            // and 2 for delayed both store false; the request is kept either way.
                            settings.setProperty(AudioFocusState.canPlayVideoKey, result == 1);
                            Log.println(3, TaskUtils.galleryTag(settings.getComponentName()),
                                    app.util.StringFormatter.prefixed(result, "requestAudioFocus, result: "));
                        }

                        return unit;
                    }

                    if (ordinal != 5) {
                        return unit;
                    }
                }

                if (hasAudio) {
                    SystemSettingsManagerImpl settings = (SystemSettingsManagerImpl)((AudioSettingsHolder)settingsHolder.getValue());
                    AudioManager manager = settings.audioManager;
                    // Without a manager only a warning is logged, and without a stored request
                    // there is nothing to release.
                    if (manager == null) {
                        Log.println(5, TaskUtils.galleryTag(settings.getComponentName()), "abandonAudioFocus, audio manager is not existed");
                    } else if (settings.audioFocusRequest == null) {
                        String componentName = settings.getComponentName();
                        if (LogConfig.debugEnabled) {
                            Log.println(2, TaskUtils.galleryTag(componentName), "abandonAudioFocus, not requested");
                        }
                    } else {
                        Log.println(3, TaskUtils.galleryTag(settings.getComponentName()), "abandonAudioFocus");
                        AudioFocusRequest request = settings.audioFocusRequest;
                        if (request != null) {
                            manager.abandonAudioFocusRequest(request);
                        }

                        // Clearing the stored request lets the next ordinal-4 state request focus
                        // again.
                        settings.audioFocusRequest = null;
                    }
                }

                return unit;
            }
            default: {
                // Any type outside 0 to 4 lands here and casts the value to MediaViewMode.
                MediaViewMode viewMode = (MediaViewMode)value;
                FilmstripItemCallback2 listener = owner.viewModeChangedListener;
                if (listener != null) {
                    listener.invoke(owner, viewMode);
                }

                return unit;
            }
        }
    }
}
