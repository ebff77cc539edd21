/*
 * Holds a read-only list of scenes as an array of short ids and turns those ids back into Scene
 * objects on read. It also serializes itself to JSON.
 */
package app.media2;

import java.util.Collection;
import java.util.Iterator;

import app.core.JsonSerializable;
import app.protobuf.Preconditions;
import kotlin.collections.EmptyList;
import kotlin.collections.AbstractList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SceneList extends AbstractList implements JsonSerializable {
   public static final SceneList EMPTY = new SceneList((Collection)EmptyList.INSTANCE);
   public final short[] sceneIds;

   /**
    * Ids are copied in iteration order; an empty collection gives an empty array, so getSize
    * returns 0.
    */
   public SceneList(Collection scenes) {
      super();
      Preconditions.checkParameter(scenes, "scenes");
      short[] sceneIds;
      if (scenes.isEmpty() ^ true) {
         sceneIds = new short[scenes.size()];
         int index = 0;

         for(Iterator iterator = scenes.iterator(); iterator.hasNext(); ++index) {
            sceneIds[index] = (short)((Scene)iterator.next()).id;
         }
      } else {
         sceneIds = new short[0];
      }

      this.sceneIds = sceneIds;
   }

   @Override
   public int getSize() {
      return this.sceneIds.length;
   }

   @Override
   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put("@t", "slst");
      short[] ids = this.sceneIds;
      // The s array is written only when there are ids. An empty list serializes as just the type
      // tag, {"@t":"slst"}, while ids 3 and 7 add "s":[3,7].
      if (ids.length != 0) {
         JSONArray array = new JSONArray();
         int length = ids.length;

         for(int i = 0; i < length; ++i) {
            array.put(Short.valueOf(ids[i]));
         }

         json.put("s", array);
      }

      return json;
   }

   @Override
   public boolean contains(Object element) {
      // An argument that is not a Scene returns false or -1 at once, without reaching the
      // inherited search.
      return element instanceof Scene ? super.contains((Scene)element) : false;
   }

   @Override
   public Object get(int index) {
      short id = this.sceneIds[index];
      // An id that Scene.fromId does not map reads as Scene.NONE instead of null.
      Scene scene = Scene.fromId(id);
      return scene == null ? Scene.NONE : scene;
   }

   @Override
   public int indexOf(Object element) {
      return element instanceof Scene ? super.indexOf((Scene)element) : -1;
   }

   @Override
   public int lastIndexOf(Object element) {
      return element instanceof Scene ? super.lastIndexOf((Scene)element) : -1;
   }
}
