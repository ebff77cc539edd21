/*
 * Turns property-change callbacks from an activity into toolbar refresh requests. The generic
 * invoke casts the owner, the key and both values according to kind, then forwards them to a typed
 * overload. Every overload ignores the old and new values and calls the container's scheduler with
 * -1, so a change to any watched property queues the same refresh.
 */
package app.gallery.ui;

import android.graphics.Insets;

import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.view.ToolbarContainer;

import app.property.PropertyKey;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import app.protobuf.Preconditions;

// Property change callback that reschedules the toolbar update.
// Kinds 0 and 1 watch boolean properties, kind 2 an int property, other kinds insets.
public final class ToolbarStateAction implements Function4 {
  /**
   * kind must match the value type of the watched property. A mismatch makes the casts in the
   * generic invoke throw ClassCastException, and a null boxed value throws when it is unboxed.
   */
  public final int kind;
  public final ToolbarContainer container;

  public ToolbarStateAction(ToolbarContainer container, int kind) {
    this.kind = kind;
    this.container = container;
  }

  @Override
  public final Object invoke(Object owner, Object property, Object oldValue, Object newValue) {
    // Kinds 0 and 1 take the same boolean path, so the two behave identically here.
    switch (this.kind) {
      case 0:
        this.invoke((BaseActivity)owner, (PropertyKey)property, ((Boolean)oldValue).booleanValue(), ((Boolean)newValue).booleanValue());
        return Unit.INSTANCE;
      case 1:
        this.invoke((BaseActivity)owner, (PropertyKey)property, ((Boolean)oldValue).booleanValue(), ((Boolean)newValue).booleanValue());
        return Unit.INSTANCE;
      case 2:
        this.invoke((BaseActivity)owner, (PropertyKey)property, ((Integer)oldValue).intValue(), ((Integer)newValue).intValue());
        return Unit.INSTANCE;
      default:
        this.invoke((BaseActivity)owner, (PropertyKey)property, (Insets)oldValue, (Insets)newValue);
        return Unit.INSTANCE;
    }
  }

  public final void invoke(BaseActivity owner, PropertyKey property, boolean oldValue, boolean newValue) {
    Preconditions.checkNotNullParameter(property, "<unused var>");
    // Only the fact of a change matters, so oldValue and newValue are never read.
    this.container.scheduler.schedule(-1L);
  }

  public final void invoke(BaseActivity owner, PropertyKey property, int oldValue, int newValue) {
    Preconditions.checkNotNullParameter(property, "<unused var>");
    this.container.scheduler.schedule(-1L);
  }

  public final void invoke(BaseActivity owner, PropertyKey property, Insets oldValue, Insets newValue) {
    Preconditions.checkNotNullParameter(property, "<unused var>");
    // Unlike the boolean and int overloads, which receive primitives, this overload rejects null
    // Insets before scheduling.
    Preconditions.checkNotNullParameter(oldValue, "<unused var>");
    Preconditions.checkNotNullParameter(newValue, "<unused var>");
    this.container.scheduler.schedule(-1L);
  }
}
