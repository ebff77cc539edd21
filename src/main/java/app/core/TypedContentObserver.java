/*
 * One ContentObserver class whose kind picks the owner type and the reaction. Kind 0 rechecks
 * audio state on any change, kind 1 reacts to two secure-settings keys, and kind 2 passes batched
 * URI changes to a ContentProviderMediaSource. Other combinations fall back to the ContentObserver
 * defaults.
 */
package app.core;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import app.protobuf.Preconditions;

import com.taltato.gallery.SystemSettingsManagerImpl;
import com.taltato.gallery.media.ContentProviderMediaSource;

import java.util.Collection;

public final class TypedContentObserver extends ContentObserver {
   public final int kind;
   public final BaseComponent owner;

   public TypedContentObserver(BaseComponent owner, Handler handler, int kind) {
      super(handler);
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      switch(this.kind) {
      case 0:
         ((SystemSettingsManagerImpl)this.owner).checkAudioState();
         break;
      case 1:
         SystemSettingsManagerImpl settings = (SystemSettingsManagerImpl)this.owner;
         settings.getClass();
         if (uri != null) {
            Uri secureUri = Settings.Secure.CONTENT_URI;
            // Settings.Secure.CONTENT_URI plus a setting name gives that setting's Uri; exact
            // equality means changes to other secure settings are ignored.
            Uri mistouchUri = Uri.parse(secureUri + "/enable_fullscreen_mistouch_prevention");
            Uri navigationBarUri = Uri.parse(secureUri + "/hide_navigation_bar");
            if (uri.equals(mistouchUri) || uri.equals(navigationBarUri)) {
               settings.checkFullscreenMistouchPrevention();
            }
         }
         break;
      default:
         super.onChange(selfChange, uri);
      }

   }

   @Override
   public void onChange(boolean selfChange, Collection<Uri> uris, int flags) {
      switch(this.kind) {
      case 2:
         Preconditions.checkParameterIsNotNull(uris, "uris");
         ((ContentProviderMediaSource)this.owner).onItemsChanged(uris, selfChange);
         break;
      default:
         // The default batch form forwards each Uri to the single-Uri onChange, so kinds 0 and 1
         // still receive batched changes.
         super.onChange(selfChange, uris, flags);
      }

   }
}
