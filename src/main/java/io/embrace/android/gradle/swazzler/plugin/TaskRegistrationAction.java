/*
 * Wires Embrace's build tasks into each Android application variant that the plugin hands to
 * execute. For every variant it records build info in the shared Context, then creates tasks
 * through GradleTask.createTaskForVariant. It hooks them by name to existing Android tasks such as
 * the swazzle transform, the Proguard or R8 transforms, clean, assemble and resource merge. Run
 * order comes only from the dependsOn, mustRunAfter and finalizedBy edges added here, not from the
 * order in which registrations are called. A missing Android task usually ends one registration
 * with an info log instead of failing the build.
 */
package io.embrace.android.gradle.swazzler.plugin;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;
import com.android.build.gradle.tasks.MergeResources;

import io.embrace.android.gradle.swazzler.BuildInfo;
import io.embrace.android.gradle.swazzler.Context;
import io.embrace.android.gradle.swazzler.Logger;
import io.embrace.android.gradle.swazzler.plugin.task.BuildSwazzlerConfigurationTask;
import io.embrace.android.gradle.swazzler.plugin.task.DeobfuscationArtifactUploadTask;
import io.embrace.android.gradle.swazzler.plugin.task.EmbraceProjectCleanTask;
import io.embrace.android.gradle.swazzler.plugin.task.EmbraceRNSourcemapGeneratorTask;
import io.embrace.android.gradle.swazzler.plugin.task.GradleTask;
import io.embrace.android.gradle.swazzler.plugin.task.ResourceInjectionTask;
import io.embrace.android.gradle.swazzler.plugin.task.SwazzlingRulesCleanerTask;
import io.embrace.android.gradle.swazzler.plugin.task.SwazzlingRulesGeneratorTask;
import io.embrace.android.gradle.swazzler.service.sentry.Sentry;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.UnknownTaskException;
import org.gradle.api.tasks.TaskContainer;

/**
 * The registration of all Swazzler and Embrace plugin tasks.
 *
 * @param <Variant> the variant type
 * @param <AndroidExtension> the Gradle android extension type
 */
final class TaskRegistrationAction<Variant extends ApplicationVariant, AndroidExtension extends AppExtension> implements Action<Variant> {
    private static final Logger logger = Logger.newLogger(TaskRegistrationAction.class);
    private final Context context;
    private final AndroidExtension androidExtension;
    /**
     * Task container of the context's project, fetched once at construction and used for every
     * by-name lookup and for the task-added callback.
     */
    private final TaskContainer projectTasks;

    /**
     * Validate.notNull throws NullPointerException if either argument is null, before the task
     * container is read from the context.
     */
    TaskRegistrationAction(Context context, AndroidExtension androidExtension) {
        Validate.notNull(context, "Context is null.");
        Validate.notNull(androidExtension, "Android Extension is null.");
        this.context = context;
        this.androidExtension = androidExtension;
        projectTasks = context.getProject().getTasks();
    }

    @Override
    public void execute(Variant variant) {
        try {
            // Any failure below, including a null variant, is sent to Sentry and rethrown.
            // Rethrowing e needs no throws clause because nothing in this try block throws a
            // checked exception.
            Validate.notNull(variant, "Variant is null.");
            // Build info must be in the context before the tasks run, because upload tasks later
            // read this variant's build id from it.
            context.registerBuildInfo(new BuildInfo(variant));

            registerBuildSwazzlerConfigurationTask(variant);
            registerResourceInjectionTask(variant);
            registerDeobfuscationArtifactUploadTask(variant);
            registerSwazzlingRulesTask(variant);
            registerReactNativeBundleRetrieverTask(variant);
        } catch (Exception e) {
            Sentry.newInstance(context).sendException(e);
            throw e;
        }
    }

    /**
     * Register the {@link BuildSwazzlerConfigurationTask}, which determines the variant specific swazzler
     * configuration (app id and api token).
     *
     * @param variant the variant
     */
    private void registerBuildSwazzlerConfigurationTask(Variant variant) {
        try {
            // Creation happens only when no task named exactly NAME is already in the container.
            if (projectTasks.findByName(BuildSwazzlerConfigurationTask.NAME) == null) {
                BuildSwazzlerConfigurationTask task = GradleTask.createTaskForVariant(
                        context,
                        BuildSwazzlerConfigurationTask.NAME,
                        BuildSwazzlerConfigurationTask.class,
                        androidExtension,
                        variant
                );

                // For a variant named freeDebug this looks up
                // transformClassesWithSwazzleForFreeDebug, since capitalize uppercases only the
                // first letter. If the task is absent, getByName throws UnknownTaskException,
                // which the catch below turns into an info log.
                Task swazzle = projectTasks.getByName(String.format("transformClassesWithSwazzleFor%s",
                        StringUtils.capitalize(variant.getName())));

                // mustRunAfter only orders the config task after compilation when both run; it
                // does not schedule compilation.
                task.mustRunAfter(projectTasks.getByName(String.format("compile%sSources",
                        StringUtils.capitalize(variant.getName()))));
                // The swazzle transform depends on the config task, so the variant's app id and
                // api token are in the context before swazzling.
                swazzle.dependsOn(task);

                // Determine if this is a Unit Test run: the unit-test sources task is in this build's graph
                Task unitTestSources = projectTasks.findByName(String.format("generate%sUnitTestSources",
                        StringUtils.capitalize(variant.getName())));
                // The task graph is known only after configuration, so the flag is set in a
                // whenReady callback. It is true when generate<Variant>UnitTestSources is part of
                // this build's execution graph.
                if (unitTestSources != null) {
                    context.getProject().getGradle().getTaskGraph()
                            .whenReady(graph -> task.setUnitTestRun(graph.hasTask(unitTestSources)));
                }

                logger.debug("Successfully registered Gradle task: " + task.getName());
            }
        } catch (UnknownTaskException e) {
            logger.info(String.format(
                    "Missing dependent Gradle task(s). Skipping registration of Gradle task: " +
                            "{name=%s}.",
                    BuildSwazzlerConfigurationTask.NAME));
        }
    }

    /**
     * Register the {@link DeobfuscationArtifactUploadTask}, which runs after the Proguard or R8 transform of the
     * variant.
     *
     * @param variant the variant.
     */
    private void registerDeobfuscationArtifactUploadTask(Variant variant) {
        // Set when a Proguard or R8 transform exists; it only decides which message is logged.
        boolean shouldRegisterTask = false;
        // The upload task is created before the transforms are looked up, then attached to
        // whichever of them exist.
        DeobfuscationArtifactUploadTask uploadTask = GradleTask.createTaskForVariant(
                context,
                "deobfuscationArtifactUploadTask",
                DeobfuscationArtifactUploadTask.class,
                androidExtension,
                variant
        );

        // Get appropriate proguard or r8 transform based on variant being built
        Task proguardTask = projectTasks.findByName(String.format("transformClassesAndResourcesWithProguardFor%s",
                StringUtils.capitalize(variant.getName())));

        if (proguardTask != null) {
            logger.debug(String.format("Proguard enabled for %s variant", variant.getName()));
            // dependsOn makes the upload wait for the transform, and finalizedBy schedules the
            // upload whenever the transform runs. If both Proguard and R8 tasks exist, the upload
            // follows both.
            uploadTask.dependsOn(proguardTask);
            proguardTask.finalizedBy(uploadTask);
            shouldRegisterTask = true;
        }

        Task r8Task = projectTasks.findByName(String.format("transformClassesAndResourcesWithR8For%s",
                StringUtils.capitalize(variant.getName())));

        if (r8Task != null) {
            logger.debug(String.format("R8 enabled for %s variant", variant.getName()));
            uploadTask.dependsOn(r8Task);
            r8Task.finalizedBy(uploadTask);
            shouldRegisterTask = true;
        }

        if (shouldRegisterTask) {
            logger.debug(String.format("Successfully registered Gradle task: {name=%s, variant=%s}.",
                    uploadTask.getName(),
                    variant.getName()));
        } else {
            logger.info(String.format("Missing dependent Gradle task(s). Skipping registration of Gradle task: {name=%s, variant=%s}.",
                    "deobfuscationArtifactUploadTask", variant.getName()));
        }
    }

    /**
     * Register the {@link SwazzlingRulesGeneratorTask} together with the clean tasks it depends on.
     *
     * @param variant the variant
     */
    private void registerSwazzlingRulesTask(Variant variant) {
        try {
            EmbraceProjectCleanTask embraceProjectCleanTask = GradleTask.createTaskForVariant(
                    context,
                    "cleanEmbraceProjectFor",
                    EmbraceProjectCleanTask.class,
                    androidExtension,
                    variant
            );

            SwazzlingRulesCleanerTask swazzlingRulesCleanerTask = GradleTask.createTaskForVariant(
                    context,
                    "cleanEmbraceSwazzlingRulesFor",
                    SwazzlingRulesCleanerTask.class,
                    androidExtension,
                    variant
            );

            SwazzlingRulesGeneratorTask task = GradleTask.createTaskForVariant(
                    context,
                    "generateEmbraceSwazzlingRulesFor",
                    SwazzlingRulesGeneratorTask.class,
                    androidExtension,
                    variant
            );

            // EmbraceProjectCleanTask
            embraceProjectCleanTask.finalizedBy(projectTasks.getByName("preBuild"));
            // With the finalizedBy edges around it, the chain is clean, then this task, then
            // preBuild and the swazzling rules cleaner. After the cleaner comes the variant's
            // swazzle transform.
            embraceProjectCleanTask.dependsOn(projectTasks.getByName("clean"));
            embraceProjectCleanTask.finalizedBy(swazzlingRulesCleanerTask);
            logger.debug("Successfully registered Gradle task: " + embraceProjectCleanTask.getName());

            // SwazzlingRulesCleanerTask
            swazzlingRulesCleanerTask.finalizedBy(projectTasks.getByName(String.format("transformClassesWithSwazzleFor%s",
                    StringUtils.capitalize(variant.getName()))));
            logger.debug("Successfully registered Gradle task: " + swazzlingRulesCleanerTask.getName());

            // SwazzlingRulesGeneratorTask
            task.dependsOn(embraceProjectCleanTask);
            // The generator runs only after both clean steps and a full assemble<Variant>, for
            // example assembleFreeDebug for freeDebug.
            task.dependsOn(swazzlingRulesCleanerTask);
            task.dependsOn(projectTasks.getByName(String.format("assemble%s",
                    StringUtils.capitalize(variant.getName()))));
            logger.debug("Successfully registered Gradle task: " + task.getName());
        } catch (UnknownTaskException e) {
            logger.info(String.format(
                    "Missing dependent Gradle task(s). Skipping registration of Gradle task: " +
                            "{name=%s, variant=%s}.",
                    "generateEmbraceSwazzlingRulesFor",
                    variant.getName()));
        }
    }

    /**
     * Register the {@link EmbraceRNSourcemapGeneratorTask} once the React Native bundle copy task of the variant
     * is added.
     *
     * @param variant the variant
     */
    private void registerReactNativeBundleRetrieverTask(Variant variant) {
        // The catch covers registering the callback; the lookups inside the lambda run later, when
        // the matching task is added.
        try {
            // Wiring waits until Gradle adds a task named copy<Variant>BundledJs, for example
            // copyFreeDebugBundledJs. Without that task no sourcemap task is created.
            projectTasks.whenTaskAdded(task -> {
                if (task.getName().equals(String.format("copy%sBundledJs", StringUtils.capitalize(variant.getName())))) {
                    EmbraceRNSourcemapGeneratorTask embraceRNSourcemapGeneratorTask = GradleTask.createTaskForVariant(
                            context,
                            "embraceRNSourcemapGeneratorFor",
                            EmbraceRNSourcemapGeneratorTask.class,
                            androidExtension,
                            variant
                    );

                    Task processResources = projectTasks.getByName(String.format("process%sJavaRes",
                            StringUtils.capitalize(variant.getName())));

                    Task compileJava = projectTasks.getByName(String.format("compile%sJavaWithJavac",
                            StringUtils.capitalize(variant.getName())));

                    // The resulting order is compile<Variant>JavaWithJavac, then the sourcemap
                    // task, then process<Variant>JavaRes.
                    embraceRNSourcemapGeneratorTask.dependsOn(compileJava);
                    processResources.dependsOn(embraceRNSourcemapGeneratorTask);

                    logger.debug("Successfully registered Gradle task: " + embraceRNSourcemapGeneratorTask.getName());
                }
            });
        } catch (UnknownTaskException e) {
            logger.info(String.format(
                    "Missing dependent Gradle task(s). Skipping registration of Gradle task: " +
                            "{name=%s, variant=%s}. %s",
                    "embraceRNSourcemapGeneratorFor",
                    variant.getName(),
                    e.getLocalizedMessage()));
        }
    }

    /**
     * Register the {@link ResourceInjectionTask}, which runs before the variant's resources are merged.
     *
     * @param variant the variant
     */
    private void registerResourceInjectionTask(Variant variant) {
        try {
            ResourceInjectionTask resourceInjectionTask = GradleTask.createTaskForVariant(
                    context,
                    "injectEmbraceResources",
                    ResourceInjectionTask.class,
                    androidExtension,
                    variant
            );

            // builtBy ties the registered resource folder to the injection task, so the Android
            // plugin treats it as generated resources and knows which task produces it.
            variant.registerGeneratedResFolders(context.getProject().files(resourceInjectionTask.getResDir())
                    .builtBy(resourceInjectionTask));

            // get() on the provider yields the merge task so it can depend on the injection task,
            // and injected resources exist before merging starts.
            MergeResources mergeResources = variant.getMergeResourcesProvider().get();
            mergeResources.dependsOn(resourceInjectionTask);
        } catch (UnknownTaskException e) {
            logger.info(String.format(
                    "Missing dependent Gradle task(s). Skipping registration of Gradle task: " +
                            "{name=%s, variant=%s}.",
                    "injectEmbraceResources", variant.getName()));
        }
    }

}
