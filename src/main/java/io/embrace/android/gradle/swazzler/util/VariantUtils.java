/*
 * Picks a variant's app id: its entry in the per-variant map first, then the extension's general
 * app id, and null when neither is set.
 */
package io.embrace.android.gradle.swazzler.util;

import com.android.build.gradle.api.ApplicationVariant;

import io.embrace.android.gradle.swazzler.plugin.extension.SwazzlerExtension;

public final class VariantUtils {

    private VariantUtils() {
    }

    /**
     * The app id that the extension sets for the variant, else the extension's app id.
     */
    public static String getAppIdForVariant(SwazzlerExtension extension, ApplicationVariant variant) {
        String appId = extension.getVariantAppIds().get(variant.getName());
        // With variantAppIds {release=rel} and appId "all", release gives rel and debug gives all.
        return appId != null ? appId : extension.getAppId().getOrNull();
    }
}
