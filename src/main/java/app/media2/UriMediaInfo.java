/*
 * A content-URI media item that counts another item as the same only when that item is also a
 * UriMediaInfo and the inherited isSameAs check agrees.
 */
package app.media2;

import android.net.Uri;

import app.protobuf.Preconditions;

public final class UriMediaInfo extends ContentUriMedia implements MediaTaskListener {
   @Override
   public final boolean isSameAs(MediaInfo2 mediaInfo) {
      Preconditions.checkParameter(mediaInfo, "mediaInfo");
      return mediaInfo instanceof UriMediaInfo && super.isSameAs(mediaInfo);
   }

   public UriMediaInfo(Uri uri, String mimeType) {
      super(uri, mimeType);
   }
}
