/*
 * Exposes the settings of the swazzler block: lazy Gradle properties for app id and api token, a
 * mutable map of app ids per variant, and two nested blocks run through Action methods, so the
 * script can write network { } and session { }. The getters return the live objects, so callers
 * change the extension in place.
 */
package io.embrace.android.gradle.swazzler.plugin.extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.provider.Property;

/**
 * The swazzler { } extension: app id and api token, for when no Embrace config file is used.
 * The network and session settings are deprecated.
 */
public class SwazzlerExtension {
    private final Property<String> appId;
    private final Property<String> apiToken;
    /**
     * A plain HashMap handed out as is; a later put for the same variant name replaces the earlier
     * id.
     */
    private final Map<String, String> variantAppIds = new HashMap<>();
    private final Network network = new Network();
    private final Session session = new Session();

    public SwazzlerExtension(Project project) {
        // Properties come from the project's object factory and stay unset until the script
        // assigns them, so getOrNull then gives null.
        appId = project.getObjects().property(String.class);
        apiToken = project.getObjects().property(String.class);
    }

    public Property<String> getAppId() {
        return appId;
    }

    public Property<String> getApiToken() {
        return apiToken;
    }

    /**
     * App ids by variant name, for variants whose app id differs from appId.
     */
    public Map<String, String> getVariantAppIds() {
        return variantAppIds;
    }

    public Network getNetwork() {
        return network;
    }

    public void network(Action<? super Network> action) {
        // Runs the script's block against the one Network instance, so repeated blocks add to the
        // same object.
        action.execute(network);
    }

    public Session getSession() {
        return session;
    }

    public void session(Action<? super Session> action) {
        action.execute(session);
    }

    public static class Network {
        /**
         * Integer rather than int, so an unset limit stays null and can be told apart from zero.
         */
        private Integer defaultCaptureLimit;
        /**
         * Final and filled through getDomains(); there is no setter.
         */
        private final List<String> domains = new ArrayList<>();

        public Integer getDefaultCaptureLimit() {
            return defaultCaptureLimit;
        }

        public void setDefaultCaptureLimit(Integer defaultCaptureLimit) {
            this.defaultCaptureLimit = defaultCaptureLimit;
        }

        public List<String> getDomains() {
            return domains;
        }
    }

    public static class Session {
        /**
         * Integer, so an unset value stays null rather than zero.
         */
        private Integer maxSessionSeconds;

        public Integer getMaxSessionSeconds() {
            return maxSessionSeconds;
        }

        public void setMaxSessionSeconds(Integer maxSessionSeconds) {
            this.maxSessionSeconds = maxSessionSeconds;
        }
    }
}
