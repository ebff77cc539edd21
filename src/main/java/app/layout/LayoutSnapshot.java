package app.layout;

/**
 * Saved layout of the media grid, held by MediaGridFragment (its layoutSnapshot field). No caller
 * reads any member yet.
 */
public final class LayoutSnapshot {
}
