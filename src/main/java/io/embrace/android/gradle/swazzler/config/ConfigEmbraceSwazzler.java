/*
 * Stores one app id and api token pair per Android build variant, keyed by the variant's name in a
 * concurrent map. A later setConfiguration for the same name replaces the earlier pair, and a
 * lookup before any set returns null.
 */
package io.embrace.android.gradle.swazzler.config;

import com.android.build.gradle.api.ApplicationVariant;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the swazzler configuration for each Android {@link ApplicationVariant}, keyed by variant name.
 * The configuration can be read from an embrace-config.json.
 */
public class ConfigEmbraceSwazzler {

    private final ConcurrentHashMap<String, VariantConfiguration> configurations = new ConcurrentHashMap<>();

    /**
     * A null config throws NullPointerException, since ConcurrentHashMap rejects null values.
     */
    public void setConfiguration(ApplicationVariant variant, VariantConfiguration config) {
        configurations.put(variant.getName(), config);
    }

    public VariantConfiguration getConfigurationByVariant(ApplicationVariant variant) {
        return configurations.get(variant.getName());
    }

    public static class VariantConfiguration {

        /**
         * The serialized names let Gson fill these fields from the app_id and api_token keys of a
         * JSON config.
         */
        @SerializedName("app_id")
        private String appId;

        @SerializedName("api_token")
        private String apiToken;

        public VariantConfiguration(String appId, String apiToken) {
            this.appId = appId;
            this.apiToken = apiToken;
        }

        public String getAppId() {
            return appId;
        }

        public String getApiToken() {
            return apiToken;
        }
    }
}
