/*
 * Wraps the Sentry library's stored client with the plugin's version as its release, and forwards
 * exceptions, or builds tagged events, through it; instances come only from newInstance.
 */
package io.embrace.android.gradle.swazzler.service.sentry;

import io.embrace.android.gradle.swazzler.Context;
import io.sentry.SentryClient;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;

/**
 * Reports to Sentry through the Sentry library's client, whose DSN the library looks up itself
 * (it sends nothing where none is set).
 */
public final class Sentry {
    private final SentryClient client;

    private Sentry(SentryClient client) {
        this.client = client;
    }

    public static Sentry newInstance(Context context) {
        SentryClient client = io.sentry.Sentry.getStoredClient();
        // Sets the release on the shared stored client, so all of its events carry it; the version
        // is null when the manifest has none.
        client.setRelease(context.getSwazzleManifest().getVersion());
        return new Sentry(client);
    }

    public void sendException(Exception exception) {
        client.sendException(exception);
    }

    public void sendEvent(Event.Level level, String message, String appId, String version, String variantName) {
        // Each event sets its own release from the argument and adds app id and variant tags.
        client.sendEvent(new EventBuilder()
                .withLevel(level)
                .withMessage(message)
                .withRelease(version)
                .withTag("app_id", appId)
                .withTag("variant", variantName));
    }
}
