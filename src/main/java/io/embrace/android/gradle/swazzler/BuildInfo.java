/*
 * Pairs a variant's name with a build id that is drawn once for each instance, so every BuildInfo
 * made carries its own id.
 */
package io.embrace.android.gradle.swazzler;

import com.android.build.gradle.api.ApplicationVariant;

import java.util.Locale;
import java.util.UUID;

/**
 * The build of one variant, with an id made for this build.
 */
public final class BuildInfo {
    private final String variantName;
    /**
     * A random UUID with its dashes removed and upper-cased under Locale.US, giving 32 hex
     * characters that stay fixed for this object's life; the fixed locale keeps the case mapping
     * the same on every machine.
     */
    private final String buildId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);

    public BuildInfo(ApplicationVariant variant) {
        variantName = variant.getName();
    }

    public String getVariantName() {
        return variantName;
    }

    public String getBuildId() {
        return buildId;
    }
}
