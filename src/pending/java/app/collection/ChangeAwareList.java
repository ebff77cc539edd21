package app.collection;

import app.event.MediaSetListSource;
import app.markers.MappedMarker;

import java.util.List;

public interface ChangeAwareList extends List, MediaSetListSource, MappedMarker {
    ChangeKeys Companion = ChangeKeys.INSTANCE;
}
