/*
 * Turns property-change notifications into calls on an EntryMediaGridFragment, taking the owner,
 * property key, old value and new value. The kind fixed at construction picks one branch of
 * invoke, so one class serves as the listener for several properties: the view mode, a group of
 * booleans that refresh the footer menu, two flags that drive the media-load timer, an integer
 * that resets the bottom offset, and the sheet state. Each branch returns Unit.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.activity.EntryActivity;

import app.entry.callbacks.SheetState;
import app.entry.callbacks.ViewMode;

import kotlin.jvm.functions.Function4;

import kotlin.Unit;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

import app.task.ScheduledRunnable;

public final class EntryGridCallback implements Function4 {

   /**
    * 0 handles view mode, 1 to 6 footer-menu flags, 7 and 8 media-load flags, 9 the integer offset
    * property, and any other value sheet state.
    */
   public final int kind;

   public final EntryMediaGridFragment fragment;

   public EntryGridCallback(EntryMediaGridFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object owner, Object property, Object oldValue, Object newValue) {
      Unit unit = Unit.INSTANCE;
      EntryMediaGridFragment fragment = this.fragment;
      switch (this.kind) {
         case 0: {
            EntryActivity activity = (EntryActivity) owner;
            PropertyKey key = (PropertyKey) property;
            ViewMode oldMode = (ViewMode) oldValue;
            ViewMode newMode = (ViewMode) newValue;
            int requestCode = EntryMediaGridFragment.filmstripRequestCode;
            Preconditions.checkNotNullParameter(key, "<unused var>");
            Preconditions.checkNotNullParameter(oldMode, "oldValue");
            Preconditions.checkNotNullParameter(newMode, "newValue");
            // When the old mode is the filmstrip mode and the filmstrip is still shown, it is
            // closed and detached before the new mode is handled, so the new mode starts with no
            // filmstrip attached.
            if (oldMode == ViewMode.MEDIA_SET_FILMSTRIP && fragment.isFilmstripShown()) {
               FilmstripFragment filmstripFragment = fragment.filmstripFragment;
               if (filmstripFragment != null) {
                  fragment.onFilmstripClosing(filmstripFragment);
                  fragment.detachFromFilmstrip();
               }
            }

            int ordinal = newMode.ordinal();
            // A new mode with ordinal 3 or 6 cancels any pending deferred update and runs a kind-3
            // MediaGridFragmentCallback over each media list view at once. Every other mode
            // schedules the update instead.
            if (ordinal != 3 && ordinal != 6) {
               fragment.scheduleViewModeUpdate();
            } else {
               fragment.deferredUpdate.cancel();
               MediaGridFragmentCallback callback = new MediaGridFragmentCallback(fragment, 3);
               fragment.forEachMediaListView(callback);
            }
            return unit;
         }
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6: {
            // The old and new values are only cast and unboxed, so any change to these properties
            // just rebuilds the footer menu.
            PropertyKey key = (PropertyKey) property;
            ((Boolean) oldValue).booleanValue();
            ((Boolean) newValue).booleanValue();
            int requestCode = EntryMediaGridFragment.filmstripRequestCode;
            Preconditions.checkNotNullParameter(key, "<unused var>");
            fragment.updateFooterMenu(false);
            return unit;
         }
         case 7: {
            PropertyKey key = (PropertyKey) property;
            ((Boolean) oldValue).booleanValue();
            boolean isSet = ((Boolean) newValue).booleanValue();
            int requestCode = EntryMediaGridFragment.filmstripRequestCode;
            Preconditions.checkNotNullParameter(key, "<unused var>");
            // Only a change to true posts the media-load timer at once; a change to false does
            // nothing.
            if (isSet) {
               ScheduledRunnable.postNow(fragment.mediaLoadTimer);
            }
            return unit;
         }
         case 8: {
            PropertyKey key = (PropertyKey) property;
            ((Boolean) oldValue).booleanValue();
            ((Boolean) newValue).booleanValue();
            int requestCode = EntryMediaGridFragment.filmstripRequestCode;
            Preconditions.checkNotNullParameter(key, "<unused var>");
            // Unlike kind 7, this posts on a change in either direction, through tryPostNow.
            ScheduledRunnable.tryPostNow(fragment.mediaLoadTimer);
            return unit;
         }
         case 9: {
            PropertyKey key = (PropertyKey) property;
            ((Integer) oldValue).intValue();
            ((Integer) newValue).intValue();
            int requestCode = EntryMediaGridFragment.filmstripRequestCode;
            Preconditions.checkNotNullParameter(key, "<unused var>");
            // The integer values are ignored; the offset is recomputed with the current
            // pendingScrollRestore flag.
            fragment.updateBottomOffset(fragment.pendingScrollRestore);
            return unit;
         }
         default: {
            PropertyKey key = (PropertyKey) property;
            SheetState oldState = (SheetState) oldValue;
            SheetState state = (SheetState) newValue;
            int requestCode = EntryMediaGridFragment.filmstripRequestCode;
            Preconditions.checkNotNullParameter(key, "<unused var>");
            Preconditions.checkNotNullParameter(oldState, "<unused var>");
            Preconditions.checkNotNullParameter(state, "state");
            // The result depends on the ordinal. 0 and 3 clear both sheetChangeDeferred and
            // pendingScrollRestore. 1 marks the change deferred when shouldDeferSheetChange is
            // true; otherwise it sets pendingScrollRestore to canRestoreScroll and not
            // isScrollLocked. 2 only marks the change deferred when needed. Any higher ordinal
            // just clears pendingScrollRestore.
            int ordinal = state.ordinal();
            if (ordinal != 0) {
               if (ordinal == 1) {
                  if (fragment.shouldDeferSheetChange()) {
                     fragment.sheetChangeDeferred = true;
                     return unit;
                  }
                  fragment.pendingScrollRestore = fragment.canRestoreScroll() && !fragment.isScrollLocked();
                  return unit;
               }
               if (ordinal == 2) {
                  if (fragment.shouldDeferSheetChange()) {
                     fragment.sheetChangeDeferred = true;
                  }
                  return unit;
               }
               if (ordinal != 3) {
                  fragment.pendingScrollRestore = false;
                  return unit;
               }
            }
            fragment.sheetChangeDeferred = false;
            fragment.pendingScrollRestore = false;
            return unit;
         }
      }
   }
}
