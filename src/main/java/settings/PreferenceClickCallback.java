package settings;

import androidx.preference.Preference;

/**
 * A click on an entry of the settings screen, handled without a result: the settings screen
 * consumes the click once the callback has run.
 */
public interface PreferenceClickCallback {
    /**
     * Returns nothing, unlike Preference's own click listener, which returns a boolean.
     */
    void onPreferenceClick(Preference preference);
}
