/*
 * Abstract callback with a single method taking an ArrayList.
 */
package app.protobuf;

import java.util.ArrayList;

public abstract class ListCallback {
    public abstract void onListChanged(ArrayList mediaList);
}
