package app.gallery.ui;

import com.taltato.gallery.view.ToolbarContainer;

// The kind selects which container step this runnable performs.
public final class ToolbarRunnable implements Runnable {
  public final int kind;
  public final ToolbarContainer container;

  public ToolbarRunnable(ToolbarContainer container, int kind) {
    this.kind = kind;
    this.container = container;
  }

  @Override
  public final void run() {
    // Kind 0 applies cutout padding, kind 1 updates the layout, and any other kind updates
    // visibility.
    switch (this.kind) {
      case 0:
        ToolbarContainer.applyCutoutPadding(this.container);
        return;
      case 1:
        ToolbarContainer.updateToolbarLayout(this.container);
        return;
      default:
        ToolbarContainer.updateToolbarVisibility(this.container);
        return;
    }
  }
}
