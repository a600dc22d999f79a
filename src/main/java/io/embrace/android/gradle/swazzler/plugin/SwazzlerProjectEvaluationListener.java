/*
 * Listens to the evaluation of every project in the build, acts only on the plugin's own project,
 * and hands each of its application variants, present or added later, to a TaskRegistrationAction
 * built from the shared Context.
 */
package io.embrace.android.gradle.swazzler.plugin;

import com.android.build.gradle.AppExtension;

import io.embrace.android.gradle.swazzler.Context;
import io.sentry.SentryClient;

import org.gradle.api.Project;
import org.gradle.api.ProjectEvaluationListener;
import org.gradle.api.ProjectState;

/**
 * Once the plugin's project is evaluated, registers the plugin's tasks for every application variant.
 */
public class SwazzlerProjectEvaluationListener implements ProjectEvaluationListener {
    private final Context context;

    public SwazzlerProjectEvaluationListener(Context context) {
        this.context = context;
    }

    /**
     * Tags every later Sentry event with the app of the variant being built.
     */
    public static void setAppSentryTags(String apiToken, String appId, String variantName) {
        // All three tags go on the one stored client, and each call overwrites the values of the
        // last, so the variant tagged last is the one later events carry.
        SentryClient client = io.sentry.Sentry.getStoredClient();
        client.addTag("api_token", apiToken);
        client.addTag("app_id", appId);
        client.addTag("variant", variantName);
    }

    @Override
    public void beforeEvaluate(Project project) {
    }

    @Override
    public void afterEvaluate(Project project, ProjectState state) {
        // The listener is added to the whole Gradle build, so it fires for every project; the
        // identity check limits it to the project that applied the plugin.
        if (project == context.getProject()) {
            AppExtension androidExtension = project.getExtensions().getByType(AppExtension.class);
            // DomainObjectCollection.all runs the action for the variants already present and for
            // any added afterward.
            androidExtension.getApplicationVariants().all(new TaskRegistrationAction<>(context, androidExtension));
        }
    }
}
