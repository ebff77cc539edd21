/*
 * Contract for objects that render themselves as a JSONObject, with JSONException left to the
 * caller.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson() throws JSONException;
}
