/*
 * Runs the release configuration task in several ways: a config file in the merged assets folder
 * overrides the extension, and the extension supplies the values when no file exists. Empty
 * values, missing keys, an empty or broken file and no source at all each fail with a
 * TaskException whose message names the problem. Each case reads its result back from the shared
 * Context after the run.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.embrace.android.gradle.swazzler.config.ConfigEmbraceSwazzler;
import io.embrace.android.gradle.swazzler.plugin.extension.SwazzlerExtension;

import java.io.File;
import java.io.IOException;

import org.gradle.api.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The variant configuration, from the config file or else from the extension. */
public class BuildSwazzlerConfigurationTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigEmbraceSwazzler.VariantConfiguration build(Project project) {
        // Runs the release task and reads the configuration that the Context holds for that task's
        // own variant.
        BuildSwazzlerConfigurationTask<?, ?> task = TestProjects.run(project, "buildSwazzlerConfigurationForRelease");
        return task.context.getConfigEmbraceSwazzler().getConfigurationByVariant(task.variant);
    }

    private File configFile(Project project) {
        // The release merged assets output, where the test plants the config file as the variant
        // would see it.
        return new File(project.getBuildDir(), "intermediates/merged_assets/release/mergeReleaseAssets/out/embrace-config.json");
    }

    @Test
    public void readsTheConfigFileBeforeTheExtension() throws IOException {
        Project project = TestProjects.evaluatedProject(folder.getRoot());
        // The extension gets an app id as well, so the expected abcde shows the file's value wins
        // over it.
        project.getExtensions().getByType(SwazzlerExtension.class).getAppId().set("fromExtension");
        TestProjects.write(configFile(project), "{\"app_id\": \"abcde\", \"api_token\": \"token1\"}");

        ConfigEmbraceSwazzler.VariantConfiguration configuration = build(project);
        assertEquals("abcde", configuration.getAppId());
        assertEquals("token1", configuration.getApiToken());
    }

    @Test
    public void fallsBackToTheExtensionPerVariant() {
        Project project = TestProjects.evaluatedProject(folder.getRoot());
        SwazzlerExtension extension = project.getExtensions().getByType(SwazzlerExtension.class);
        extension.getAppId().set("all");
        // The release entry differs from the general app id, so the expected rel shows the
        // per-variant map is read first.
        extension.getVariantAppIds().put("release", "rel");
        extension.getApiToken().set("token2");
        // A network setting sits beside the ids, and the assertions show the configuration still
        // builds with it set.
        extension.getNetwork().setDefaultCaptureLimit(5);

        ConfigEmbraceSwazzler.VariantConfiguration configuration = build(project);
        assertEquals("rel", configuration.getAppId());
        assertEquals("token2", configuration.getApiToken());
    }

    @Test
    public void failsOnEmptyValuesAndMalformedJson() throws IOException {
        // Each row pairs a file body, or null for no file, with text the failure message must
        // contain; an empty app_id string is treated like a missing one.
        String[][] cases = {
                {"{\"app_id\": \"\", \"api_token\": \"t\"}", "app_id cannot be null or omitted. If an Embrace config file"},
                {"{\"app_id\": \"a\"}", "api_token cannot be null or omitted. If an Embrace config file"},
                {"", "The config file exists but is empty."},
                {"{\"app_id\": ", "An error occurred trying to read Embrace configuration file"},
                {null, "app_id cannot be null or omitted. Must be declared in the Embrace extension"},
        };
        for (String[] c : cases) {
            // A new folder for each case, so no file or state carries over from one case to the
            // next.
            Project project = TestProjects.evaluatedProject(folder.newFolder());
            if (c[0] != null) {
                TestProjects.write(configFile(project), c[0]);
            }
            try {
                build(project);
                // fail throws an AssertionError, which the TaskException catch does not take, so a
                // case that builds fails the test.
                fail("No failure for " + c[0]);
            } catch (TaskException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}
