/*
 * Keeps only a name and a minify flag, while the Android Gradle plugin's build type holds many
 * more settings.
 */
package com.android.build.gradle.internal.dsl;

/** Stand-in: a build type of the android { buildTypes } block. */
public class BuildType {
    private final String name;
    private boolean minifyEnabled;

    public BuildType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isMinifyEnabled() {
        return minifyEnabled;
    }

    public void minifyEnabled(boolean minifyEnabled) {
        this.minifyEnabled = minifyEnabled;
    }
}
