/*
 * Adapts three UI and storage actions to Function1 so each can be handed over as a callback. The
 * constructor's type picks the branch, target holds the object the action works on, and enabled
 * tunes its behaviour. Any Throwable from a branch, checked or not, leaves invoke unchanged
 * through sneakyThrow.
 */
package app.media2;

import android.content.ContentValues;
import android.net.Uri;

import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.MediaSetGridHolder;
import app.gallery.ui.MediaViewMode;
import app.gallery.ui.ScaleMode;
import kotlin.Unit;
import org.osmdroid.views.MapView;
import org.osmdroid.views.MapController;
import app.event.AppPrefs;
import app.property.PropertyKey;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.protobuf.Preconditions;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.MediaSetGridFragment;
import com.taltato.gallery.lifecycle.MediaSetGridViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;
import com.taltato.gallery.media.MediaStoreMediaSource;

/**
 * Function1 shared by three actions, chosen by type. Type 0 sets the favorite flag, type 1 resets
 * filmstrip items other than the target, and type 2 refreshes a grid holder's check state.
 */
public final class MediaSetActionLambda implements kotlin.jvm.functions.Function1 {
    public final int type;
    /**
     * Holds the media info for type 0, the MediaKey to keep for type 1 and the grid view model for
     * type 2.
     */
    public final Object target;
    /**
     * Favorite value to write for type 0, whether to open details on reset holders for type 1, and
     * whether selection is shown for type 2.
     */
    public final boolean enabled;

    public MediaSetActionLambda(Object obj, boolean z, int i) {
        this.type = i;
        this.target = obj;
        this.enabled = z;
    }

    /**
     * Convenience constructor that always builds the grid check-state action.
     */
    public MediaSetActionLambda(boolean z, MediaSetGridViewModel model) {
        this.type = 2;
        this.enabled = z;
        this.target = model;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            boolean z = true;
            Boolean obj2 = null;
            switch (this.type) {
                case 0:
                    MediaStoreClient mediaStoreClient = (MediaStoreClient) obj;
                    Uri uri = MediaStoreMediaSource.PROXY_URI;
                    Preconditions.checkNotNullParameter(mediaStoreClient, "client");
                    boolean z2 = this.enabled;
                    ContentValues contentValues = new ContentValues(1);
                    // The flag is stored as 1 or 0 in the is_favorite column.
                    contentValues.put("is_favorite", Integer.valueOf(z2 ? 1 : 0));
                    Uri uri2 = ((BaseMediaInfo) this.target).getUri();
                    Preconditions.checkNotNullParameter(uri2, "uri");
                    // The item's URI passes through the client's resolveUri before the update is
                    // issued.
                    Uri resolveUri = mediaStoreClient.resolveUri(uri2);
                    // Success means exactly one row changed; 0 rows, or more than one, yield
                    // false.
                    if (mediaStoreClient.client.update(resolveUri, contentValues, null) != 1) {
                        z = false;
                    }
                    return Boolean.valueOf(z);
                case 1:
                    ViewHolder viewHolder = (ViewHolder) obj;
                    PropertyKey propertyKey = FilmstripFragment.filmstripStateKey;
                    Preconditions.checkNotNullParameter(viewHolder, "it");
                    // Only filmstrip holders are touched; other ViewHolder types are left as they
                    // are and the result is Unit.
                    if (viewHolder instanceof FilmstripMediaInfoItemViewHolder) {
                        FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder = (FilmstripMediaInfoItemViewHolder) viewHolder;
                        MediaInfo2 mediaItem = (MediaInfo2) filmstripMediaInfoItemViewHolder.element;
                        Object key = mediaItem != null ? mediaItem.getKey() : null;
                        Object obj3 = this.target;
                        // Holders whose item key differs from the target are reset. A holder with
                        // no item has a null key, so it is reset too unless the target is null.
                        if (!Preconditions.areEqual(key, (MediaKey) obj3)) {
                            filmstripMediaInfoItemViewHolder.setViewMode(MediaViewMode.FIT_INNER);
                            MapView mapView = filmstripMediaInfoItemViewHolder.mapView;
                            if (mapView != null) {
                                // The map reset runs only when a map view exists and is not
                                // already in DEFAULT mode; it restores zoom 17 and stops any
                                // running animation.
                                if (filmstripMediaInfoItemViewHolder.getMapMode() != ScaleMode.DEFAULT) {
                                    filmstripMediaInfoItemViewHolder.setMapMode(ScaleMode.DEFAULT);
                                    ((MapController) mapView.getController()).setZoom(17.0f);
                                    ((MapController) mapView.getController()).stopAnimation(true);
                                }
                            }
                            // With enabled set, the reset holder then opens its details with
                            // argument 1.
                            if (this.enabled) {
                                FilmstripMediaInfoItemViewHolder.openMediaDetails(filmstripMediaInfoItemViewHolder, 1);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    MediaSetGridHolder mediaSetGridHolder = (MediaSetGridHolder) obj;
                    AppPrefs appPrefs = MediaSetGridFragment.prefs;
                    Preconditions.checkNotNullParameter(mediaSetGridHolder, "holder");
                    MediaSet mediaSet = (MediaSet) mediaSetGridHolder.element;
                    // Holders without a media set are skipped entirely.
                    if (mediaSet != null) {
                        Boolean bool = Boolean.FALSE;
                        // Check state stays null unless enabled is set and the set is selectable,
                        // so setChecked(null) is the no-selection signal. A selectable set reads
                        // its selected state by key, falling back to false when the holder's
                        // element is gone.
                        if (this.enabled) {
                            SelectableMediaSetListViewModel selectableMediaSetListViewModel = (MediaSetGridViewModel) this.target;
                            if (selectableMediaSetListViewModel.isMediaSetSelectable(mediaSet)) {
                                MediaSet mediaSet2 = (MediaSet) mediaSetGridHolder.element;
                                if (mediaSet2 != null) {
                                    bool = selectableMediaSetListViewModel.isMediaSetSelected(mediaSet2.getKey());
                                }
                                obj2 = bool;
                            }
                        }
                        mediaSetGridHolder.setChecked(obj2);
                        break;
                    }
                    break;
            }
            return Unit.INSTANCE;
        } catch (Throwable th) {
            // Rethrows the original Throwable so callers see the client's exceptions unwrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
