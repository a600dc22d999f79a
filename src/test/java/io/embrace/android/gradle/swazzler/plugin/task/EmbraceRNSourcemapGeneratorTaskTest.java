/*
 * Builds a react map that points at a stub CLI and a one-line entry file, adds React Native's
 * release bundle copy task, then checks that the source map task sits between Java compilation and
 * Java resource processing and writes a map naming app.js. A missing entry file must then make the
 * run throw.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import static io.embrace.android.gradle.swazzler.plugin.task.TestProjects.dependencies;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.tasks.Copy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Once React Native's bundle copy task is added, the source map is generated. */
public class EmbraceRNSourcemapGeneratorTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void generatesTheSourceMapWithReactSettings() throws Exception {
        Project project = TestProjects.evaluatedProject(folder.getRoot());
        Map<String, Object> react = new HashMap<>();
        // With the project folder as root, the bundler resolves app.js from there.
        react.put("root", project.getProjectDir());
        react.put("cliPath", new File("stubs/react-native/cli.js").getAbsolutePath());
        react.put("entryFile", "app.js");
        project.getExtensions().getExtraProperties().set("react", react);
        TestProjects.write(project.file("app.js"), "console.log('app');\n");
        // A plain Copy task under the expected name; it copies nothing.
        project.getTasks().create("copyReleaseBundledJs", Copy.class);

        Task task = TestProjects.run(project, "embraceRNSourcemapGeneratorForRelease");
        // The task must follow compileReleaseJavaWithJavac, and processReleaseJavaRes must follow
        // the task.
        assertTrue(dependencies(project, task.getName()).contains(project.getTasks().getByName("compileReleaseJavaWithJavac")));
        assertTrue(dependencies(project, "processReleaseJavaRes").contains(task));
        assertTrue(TestProjects.read(new File(project.getBuildDir(), "embrace/release/index.android.bundle.map"))
                .contains("\"sources\":[\"app.js\"]"));

        // A failing bundler fails the task.
        react.put("entryFile", "missing.js");
        try {
            TestProjects.run(project, "embraceRNSourcemapGeneratorForRelease");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
