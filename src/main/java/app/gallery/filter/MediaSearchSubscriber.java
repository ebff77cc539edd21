/*
 * Connects a media search view model to its event sources. The kind fixed at construction says
 * which component type invoke will receive, and invoke subscribes MediaSearchUpdateHandler
 * instances, each built with its own handler kind, to that component's events. Each subscription
 * that subscribe returns is passed to the view model through addSubscription. The handler kind
 * numbers used here have to match the cases in MediaSearchUpdateHandler.invoke, or an event runs
 * the wrong branch.
 */
package app.gallery.filter;

import app.core.BaseComponent;
import app.event.AppPrefs;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import kotlin.Unit;
import app.location.LocationEvents;
import app.location.LocationManager;
import app.media2.FaceEvents;
import app.media2.FaceManager;
import app.media2.SceneEventTypes;
import app.media2.SceneEventsRegistry;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.media.MediaSearchDataProvider;

public final class MediaSearchSubscriber implements Function1 {
    /**
     * Kind 0 expects a FaceManager, 1 a LocationManager and 2 a MediaSearchDataProvider; any other
     * value expects a SceneEventsRegistry. Because invoke casts obj to match, a mismatched
     * argument throws ClassCastException.
     */
    public final int kind;
    public final com.taltato.gallery.lifecycle.MediaSearchViewModel viewModel;

    public MediaSearchSubscriber(com.taltato.gallery.lifecycle.MediaSearchViewModel mediaSearchViewModel, int kind) {
        this.kind = kind;
        this.viewModel = mediaSearchViewModel;
    }

    // Registers the view model's event handlers on the given component, chosen by kind.
    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        com.taltato.gallery.lifecycle.MediaSearchViewModel mediaSearchViewModel = this.viewModel;
        switch (this.kind) {
            case 0: {
                FaceManager faceManager = (FaceManager) obj;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(faceManager, "it");
                FaceManager.EVENTS.getClass();
                AppPrefs faceGroupAdded = FaceEvents.FACE_GROUP_ADDED;
                // The three face group events get handler kinds 5, 6 and 7. In the handler, all
                // three do the same thing: they post the view model's section refresher.
                MediaSearchUpdateHandler mediaSearchUpdateHandler = new MediaSearchUpdateHandler(mediaSearchViewModel, 5);
                // subscribe is reached through a cast to BaseComponent, so the face manager passed
                // in has to be one; otherwise the cast throws before any subscription is made.
                BaseComponent baseComponent = (BaseComponent) faceManager;
                mediaSearchViewModel.addSubscription(baseComponent.subscribe(faceGroupAdded, mediaSearchUpdateHandler));
                mediaSearchViewModel.addSubscription(baseComponent.subscribe(FaceEvents.FACE_GROUP_REMOVED, new MediaSearchUpdateHandler(mediaSearchViewModel, 6)));
                mediaSearchViewModel.addSubscription(baseComponent.subscribe(FaceEvents.FACE_GROUP_UPDATED, new MediaSearchUpdateHandler(mediaSearchViewModel, 7)));
                return unit;
            }
            case 1: {
                LocationManager locationManager = (LocationManager) obj;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(locationManager, "it");
                LocationManager.events.getClass();
                AppPrefs locationNameRemoved = LocationEvents.locationNameRemovedEvent;
                // Handler kind 11 has no numbered case in MediaSearchUpdateHandler, so it runs
                // that class's default branch. That branch matches the removed location name
                // against the location suggestions.
                MediaSearchUpdateHandler mediaSearchUpdateHandler = new MediaSearchUpdateHandler(mediaSearchViewModel, 11);
                mediaSearchViewModel.addSubscription(((BaseComponent) locationManager).subscribe(locationNameRemoved, mediaSearchUpdateHandler));
                return unit;
            }
            case 2: {
                MediaSearchDataProvider mediaSearchDataProvider = (MediaSearchDataProvider) obj;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(mediaSearchDataProvider, "it");
                BaseComponent baseComponent = (BaseComponent) mediaSearchDataProvider;
                // Kind 9 reacts to a media type that lost its media, and kind 10 to a year-month
                // that lost its media. Each refreshes keyword suggestions only when a matching
                // suggestion is currently listed.
                mediaSearchViewModel.addSubscription(baseComponent.subscribe(MediaSearchDataProvider.MEDIA_TYPE_WITH_MEDIA_REMOVED, new MediaSearchUpdateHandler(mediaSearchViewModel, 9)));
                mediaSearchViewModel.addSubscription(baseComponent.subscribe(MediaSearchDataProvider.YEAR_MONTH_WITH_MEDIA_REMOVED, new MediaSearchUpdateHandler(mediaSearchViewModel, 10)));
                return unit;
            }
            default: {
                SceneEventsRegistry sceneEventsRegistry = (SceneEventsRegistry) obj;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(sceneEventsRegistry, "it");
                SceneEventsRegistry.SCENE_EVENTS.getClass();
                AppPrefs sceneRemoved = SceneEventTypes.sceneRemovedType;
                // Every kind outside 0 to 2 reaches this branch. Handler kind 4 refreshes
                // suggestions when the removed scene matches a scene suggestion.
                MediaSearchUpdateHandler mediaSearchUpdateHandler = new MediaSearchUpdateHandler(mediaSearchViewModel, 4);
                mediaSearchViewModel.addSubscription(((BaseComponent) sceneEventsRegistry).subscribe(sceneRemoved, mediaSearchUpdateHandler));
                return unit;
            }
        }
    }
}
