/*
 * Wires the plugin into a project that already has the Android application extension: it creates
 * the swazzler extension and a shared Context, registers the swazzle transform, and leaves task
 * creation to a listener that runs after evaluation.
 */
package io.embrace.android.gradle.swazzler.plugin;

import com.android.build.gradle.AppExtension;

import io.embrace.android.gradle.swazzler.Context;
import io.embrace.android.gradle.swazzler.plugin.extension.SwazzlerExtension;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * The plugin, applied after the Android application plugin.
 */
public class SwazzlerPlugin implements Plugin<Project> {

    @Override
    public void apply(Project project) {
        // getByType throws when no AppExtension is registered, so the Android application plugin
        // must be applied first.
        AppExtension androidExtension = project.getExtensions().getByType(AppExtension.class);
        SwazzlerExtension swazzlerExtension = project.getExtensions().create("swazzler", SwazzlerExtension.class, project);
        Context context = new Context(project, swazzlerExtension);
        androidExtension.registerTransform(new SwazzleTransform());
        // Tasks are made after evaluation, once the build script has filled in the extension.
        project.getGradle().addProjectEvaluationListener(new SwazzlerProjectEvaluationListener(context));
    }
}
