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
    // Kind 0 applies cutout padding, kind 1 ends an expansion, and any other kind ends a
    // collapse.
    switch (this.kind) {
      case 0:
        ToolbarContainer.applyCutoutPadding(this.container);
        return;
      case 1:
        ToolbarContainer.finishExpanding(this.container);
        return;
      default:
        ToolbarContainer.finishCollapsing(this.container);
        return;
    }
  }
}
