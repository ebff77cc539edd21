/*
 * Wraps a media container as a record that can be cached: it copies the container's parent as a
 * cover and each child as a cached record. It can also be rebuilt from JSON and written back to
 * it. The first constructor copies from a live container through
 * MediaInfoHelper.createCachedMediaInfo. The second reads the keys that writeJsonFields emits, so
 * both sides must use the same key names. The container accessors then answer from these stored
 * copies, not from the source.
 */
package app.media2

import app.media2.MediaContainer as ParentMediaInfo
import app.media2.MediaInfo2 as MediaInfo
import app.media2.MediaInfoRecord as BaseMediaInfo
import app.util.toObjectOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CachedGroupMediaInfo : BaseMediaInfo, ParentMediaInfo {
  /**
   * Defaults to true; writeJsonFields writes the flag only when it is false, and the JSON
   * constructor reads a missing flag back as true.
   */
  var isSingleItemFlag: Boolean = true

  val cover: BaseMediaInfo?

  var subMediaInfos: List<BaseMediaInfo> = emptyList()

  /**
   * Every copy must be an instance of c, or createCachedMediaInfo throws IllegalArgumentException;
   * the parent is converted unconditionally, so the source must supply one.
   */
  constructor(mediaInfo: ParentMediaInfo, c: Class<*>) : super(mediaInfo) {
    this.isSingleItemFlag = true
    this.subMediaInfos = emptyList()
    this.cover = MediaInfoHelper.createCachedMediaInfo(mediaInfo.getParent(), c)
    this.isSingleItemFlag = mediaInfo.isSingleItem()
    // An empty child list keeps the shared emptyList() instead of allocating a new list.
    if (mediaInfo.getChildren().isNotEmpty()) {
      val list = ArrayList<BaseMediaInfo>()
      for (mi in mediaInfo.getChildren()) {
        list.add(MediaInfoHelper.createCachedMediaInfo(mi, c))
      }
      this.subMediaInfos = list
    }
  }

  @Throws(JSONException::class)
  constructor(obj: JSONObject) : super(obj) {
    this.isSingleItemFlag = true
    this.subMediaInfos = emptyList()
    val coverObj = obj.optJSONObject("cover")
    this.cover = if (coverObj != null) {
      // A cover that deserializes to null is kept as no cover; any other result that is not a
      // record is rejected.
      when (val mediaInfo2 = coverObj.toObjectOrNull(null)) {
        null -> null
        is BaseMediaInfo -> mediaInfo2
        else -> throw IllegalArgumentException("Cannot deserialize cover as ${BaseMediaInfo::class.java.simpleName} from JSON.")
      }
    } else {
      null
    }
    this.isSingleItemFlag = obj.optBoolean("cpbc", true)
    val subMediaInfoArr = obj.optJSONArray("subm")
    if (subMediaInfoArr != null) {
      val list = ArrayList<BaseMediaInfo>()
      var i = 0
      while (i < subMediaInfoArr.length()) {
        // Unlike the cover, a null or non-object entry is not skipped: it fails the is-check and
        // aborts the whole parse.
        val mediaInfo = subMediaInfoArr.optJSONObject(i)?.toObjectOrNull(null)
        if (mediaInfo !is BaseMediaInfo) {
          throw IllegalArgumentException("Cannot deserialize sub media as ${BaseMediaInfo::class.java.simpleName} from JSON.")
        }
        list.add(mediaInfo)
        i++
      }
      this.subMediaInfos = list
    }
  }

  override fun getChildren(): List<MediaInfo> = subMediaInfos

  override fun isSingleItem(): Boolean = isSingleItemFlag

  /**
   * Throws IllegalStateException when no cover was stored; callers can test hasPrimaryMedia first.
   */
  override fun getParent(): MediaInfo = checkNotNull(cover) { "Cover is not presented." }

  override fun hasPrimaryMedia(): Boolean = cover != null

  @Throws(JSONException::class)
  override fun writeJsonFields(obj: JSONObject) {
    super.writeJsonFields(obj)
    // Written after the base fields, so it replaces any value the superclass already put under
    // this key.
    obj.put("@t", "cgmi")
    cover?.let {
      obj.put("cover", it.toJson())
    }
    // Only non-default values are written, and the reader's defaults restore the rest; e.g. an
    // empty child list leaves no key.
    if (!isSingleItemFlag) {
      obj.put("cpbc", false)
    }
    if (subMediaInfos.isNotEmpty()) {
      val subMediaInfoJson = JSONArray()
      for (mi in subMediaInfos) {
        subMediaInfoJson.put(mi.toJson())
      }
      obj.put("subm", subMediaInfoJson)
    }
  }
}
