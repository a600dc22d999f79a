/*
 * Helpers that build a real Gradle project in a temporary folder, apply the Android stub plugin
 * and the swazzler, and evaluate it. They also run tasks by calling their actions directly and
 * read task dependencies and files. Running tasks this way skips Gradle's scheduling, so no
 * dependency runs first and no up-to-date check applies. Callers must prepare inputs and run tasks
 * in order themselves.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import com.android.build.gradle.AppExtension;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * An app project as the example's build script makes it, evaluated.
 */
final class TestProjects {

    private TestProjects() {
    }

    static Project evaluatedProject(File dir) {
        Project project = ProjectBuilder.builder().withProjectDir(dir).build();
        project.getPluginManager().apply("com.android.application");
        project.getPluginManager().apply("embrace-swazzler");
        // Set before evaluation so the afterEvaluate hook sees it and creates the R8 task for
        // release.
        project.getExtensions().getByType(AppExtension.class).getBuildTypes().getByName("release").minifyEnabled(true);
        ((ProjectInternal) project).evaluate();
        return project;
    }

    @SuppressWarnings("unchecked")
    static <T extends Task> T run(Project project, String name) {
        Task task = project.getTasks().getByName(name);
        // Actions run in list order on the calling thread; an exception from one stops the rest.
        task.getActions().forEach(action -> action.execute(task));
        return (T) task;
    }

    static Set<? extends Task> dependencies(Project project, String name) {
        Task task = project.getTasks().getByName(name);
        return task.getTaskDependencies().getDependencies(task);
    }

    static void write(File file, String text) throws IOException {
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
