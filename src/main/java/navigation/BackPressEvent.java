package navigation;

/** What made a fragment go back to the previous page. */
public enum BackPressEvent {
    UNSPECIFIED,
    BACK_PRESSED,
    TOOLBAR_NAVIGATION,
    AUTHENTICATION_FAILED
}
