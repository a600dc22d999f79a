/*
 * Base for the plugin's per-variant tasks: createTaskForVariant makes a task and fills in its
 * context, extension and variant in the configure action, and Gradle's task action run hands off
 * to the subclass's onRun. The three fields are set only there, so a task made any other way runs
 * with them null. Output paths derive from the build folder and the variant name.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;

import io.embrace.android.gradle.swazzler.Context;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

/**
 * A plugin task made for one variant; its action is {@link #onRun()}.
 *
 * @param <Variant> the variant type
 * @param <AndroidExtension> the android extension type
 */
public abstract class GradleTask<Variant extends ApplicationVariant, AndroidExtension extends AppExtension> extends DefaultTask {
    protected Context context;
    protected AndroidExtension androidExtension;
    protected Variant variant;

    /**
     * Creates the task named the given name followed by the capitalized variant name.
     */
    @SuppressWarnings("unchecked")
    public static <T extends GradleTask> T createTaskForVariant(Context context,
                                                                String name,
                                                                Class<T> type,
                                                                AppExtension androidExtension,
                                                                ApplicationVariant variant) {
        // The task name joins the prefix and the capitalized variant name, e.g.
        // injectEmbraceResources and release give injectEmbraceResourcesRelease; create throws if
        // a task of that name already exists.
        return context.getProject().getTasks().create(name + StringUtils.capitalize(variant.getName()), type, task -> {
            task.context = context;
            task.androidExtension = androidExtension;
            task.variant = variant;
        });
    }

    @TaskAction
    public void run() {
        onRun();
    }

    public abstract void onRun();

    /**
     * The plugin's own output folder for the variant.
     */
    File getVariantOutputDir() {
        // For example build/embrace/release; the variant tasks write under it, and the clean task
        // deletes all of it.
        return new File(getProject().getBuildDir(), "embrace/" + variant.getName());
    }

    File getSwazzlingRulesFile() {
        // Sits in the variant's output folder, so cleaning that folder removes it too.
        return new File(getVariantOutputDir(), "swazzling-rules.txt");
    }
}
