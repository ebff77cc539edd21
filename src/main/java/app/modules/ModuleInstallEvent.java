package app.modules;

/**
 * Update sent while an optional analysis module is being installed; receivers only need to know
 * that one arrived.
 */
public final class ModuleInstallEvent {

    /**
     * Carries no data: receivers react only to the event arriving.
     */
    public ModuleInstallEvent() {
    }
}
