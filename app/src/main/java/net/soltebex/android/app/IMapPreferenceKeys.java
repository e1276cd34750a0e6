package net.soltebex.android.app;

/**
 * The key string must stay stable, or the saved map state is no longer found.
 */
public interface IMapPreferenceKeys {

    /**
     * Key for preferences to retrieve last state for a map view
     */
    String PRIVATE_PREF_LAST_MAP_STATE = "last_map_state";
}
