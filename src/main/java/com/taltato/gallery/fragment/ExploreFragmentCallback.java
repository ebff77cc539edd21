/*
 * A single Function1 callback whose behavior is chosen by kind. Kind 0 and the default kind handle
 * clicks on thumbnail holders by passing the bound MediaSet or SceneGroupKey to the owning
 * ExploreFragment's onMediaSetClick. Kind 1 watches a permission source for the read-media grant.
 * The click kinds return whether the click was handled, and kind 1 returns Unit.
 */
package com.taltato.gallery.fragment;

import app.gallery.ui.BindingHolder;
import app.gallery.ui.TouchableViewHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.media2.MediaSet;
import app.media2.SceneGroupKey;
import app.core.BaseComponent;
import app.core.PermissionFlags;
import app.core.PermissionFlagsSource;
import app.property.PropertyKey;

public final class ExploreFragmentCallback implements Function1 {

  public final int kind;

  public final ExploreFragment owner;

  @Override
  public final Object invoke(Object value) {
    boolean result = false;
    ExploreFragment fragment = this.owner;
    switch(this.kind) {
      case 0: {
        BindingHolder holder = (TouchableViewHolder)value;
        MediaSet item = (MediaSet)holder.element;
        // A holder with no bound element yields false without calling the fragment.
        if (item != null) {
          result = fragment.onMediaSetClick(item);
        }

        return result;
      }
      case 1: {
        PermissionFlagsSource source = (PermissionFlagsSource)value;
        PropertyKey key = PermissionFlags.readMediaGranted;
        ExploreCallback watcher = new ExploreCallback(fragment, 2);
        // The observation of readMediaGranted forwards changes to an ExploreCallback of kind 2,
        // and the handle it returns is handed to the fragment's addCloseable.
        fragment.addCloseable(((BaseComponent)source).observe(key, watcher));
        return Unit.INSTANCE;
      }
      default: {
        BindingHolder holder = (TouchableViewHolder)value;
        SceneGroupKey item = (SceneGroupKey)holder.element;
        if (item != null) {
          result = fragment.onMediaSetClick(item);
        }

        return result;
      }
    }
  }

  public ExploreFragmentCallback(ExploreFragment owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }
}
