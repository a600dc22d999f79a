/*
 * Checks how applying the plugin wires each variant's tasks on one project with a minified release
 * build. The swazzle transform must depend on the configuration task, resource merging on resource
 * injection, and rule generation on assemble and every cleanEmbrace…For task. The release upload
 * must finalize the only R8 task, and the debug upload must exist but depend on nothing.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import static io.embrace.android.gradle.swazzler.plugin.task.TestProjects.dependencies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Applying the plugin registers and wires each variant's tasks. */
public class TaskRegistrationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void registersTasksForEachVariant() throws ReflectiveOperationException {
        Project project = TestProjects.evaluatedProject(folder.getRoot());
        // The private field is read by reflection; assertEquals(false, …) compares boxed values,
        // so the field must hold a Boolean false, not merely a falsy value.
        Field unitTestRun = BuildSwazzlerConfigurationTask.class.getDeclaredField("unitTestRun");
        unitTestRun.setAccessible(true);
        for (String variant : new String[]{"Debug", "Release"}) {
            Task config = project.getTasks().getByName("buildSwazzlerConfigurationFor" + variant);
            assertTrue(dependencies(project, "transformClassesWithSwazzleFor" + variant).contains(config));
            // No unit test runs in this build.
            assertEquals(false, unitTestRun.get(config));
            assertTrue(dependencies(project, "merge" + variant + "Resources")
                    .contains(project.getTasks().getByName("injectEmbraceResources" + variant)));
            // For Debug the pattern matches assembleDebug and names such as
            // cleanEmbraceProjectForDebug.
            assertTrue(dependencies(project, "generateEmbraceSwazzlingRulesFor" + variant).containsAll(project.getTasks()
                    .matching(t -> t.getName().matches("(cleanEmbrace.*For|assemble)" + variant))));
        }
        // Only the minified release build has an R8 task, which the upload finalizes.
        Task r8 = project.getTasks().getByName("transformClassesAndResourcesWithR8ForRelease");
        Task upload = project.getTasks().getByName("deobfuscationArtifactUploadTaskRelease");
        // Only the first finalizer is compared, so the upload must come first in the set.
        assertEquals(upload, r8.getFinalizedBy().getDependencies(r8).iterator().next());
        // getByName would throw if the debug upload task were missing, so this proves it exists
        // with no dependencies.
        assertTrue(dependencies(project, "deobfuscationArtifactUploadTaskDebug").isEmpty());
    }
}
