/*
 * Runs the injection task and then the release resource merge, and checks that the merged values
 * folder holds both the app's own strings.xml and embrace.xml with the Context's build id.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.gradle.api.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The build id resource reaches the variant's merged resources. */
public class ResourceInjectionTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void injectsTheBuildIdIntoTheMergedResources() throws Exception {
        Project project = TestProjects.evaluatedProject(folder.getRoot());
        // An app resource of its own, so the check shows the generated file is merged beside the
        // app's resources rather than in place of them.
        TestProjects.write(project.file("src/main/res/values/strings.xml"), "<resources/>");
        ResourceInjectionTask<?, ?> task = TestProjects.run(project, "injectEmbraceResourcesRelease");
        // The merge runs after the injection, so the generated file exists when the merge reads
        // its inputs.
        TestProjects.run(project, "mergeReleaseResources");

        File merged = new File(project.getBuildDir(), "intermediates/res/merged/release/values");
        assertTrue(new File(merged, "strings.xml").exists());
        assertTrue(TestProjects.read(new File(merged, "embrace.xml")).contains(
                "<string name=\"emb_build_id\" translatable=\"false\">" + task.context.getBuildInfo(task.variant).getBuildId()));
    }
}
