/*
 * Casts a ConfigBuilder's primary and secondary values into typed final fields; a wrong type
 * throws ClassCastException in the constructor.
 */
package app.protobuf;

import app.core.ConfigBuilder;

public final class ConfigHolder {

    public final ModelPartOptions primaryConfig;
    public final FilmstripFragment2 secondaryConfig;


    public ConfigHolder(ConfigBuilder config) {
        this.primaryConfig = (ModelPartOptions) config.primary;
        this.secondaryConfig = (FilmstripFragment2) config.secondary;
    }
}
