/*
 * Builds the error texts shown to users for a missing app id, a missing api token and a token
 * rejected for an app id; the class holds only static methods.
 */
package io.embrace.android.gradle.swazzler.plugin;

/**
 * The messages that the plugin shows its users on errors.
 */
public final class PluginErrorMessages {

    private PluginErrorMessages() {
    }

    public static String getNotSetAppIdError() {
        return "The app id is not set. Declare app_id in the Embrace config file or appId in the swazzler extension.";
    }

    public static String getNotSetApiTokenError() {
        return "The api token is not set. Declare api_token in the Embrace config file or apiToken in the swazzler extension.";
    }

    /**
     * The token comes before the app id to match the format's order, so ("abcde", "token") gives
     * "The api token token is not valid for the app id abcde".
     */
    public static String getInvalidApiTokenError(String appId, String apiToken) {
        return String.format("The api token %s is not valid for the app id %s. Check the api_token and app_id that the "
                + "Embrace config file or the swazzler extension declares.", apiToken, appId);
    }
}
