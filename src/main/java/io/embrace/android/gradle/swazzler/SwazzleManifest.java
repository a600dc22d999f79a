/*
 * Reads the plugin's version from its package's implementation version, which is null when the jar
 * manifest has none.
 */
package io.embrace.android.gradle.swazzler;

/**
 * The plugin's jar manifest, where the build writes the plugin's version.
 */
public final class SwazzleManifest {

    public String getVersion() {
        return SwazzleManifest.class.getPackage().getImplementationVersion();
    }
}
