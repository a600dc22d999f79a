package com.android.build.gradle;

import com.android.build.api.transform.DirectoryInput;
import com.android.build.api.transform.Transform;
import com.android.build.api.transform.TransformInput;
import com.android.build.api.transform.TransformInvocation;
import com.android.build.api.transform.TransformOutputProvider;
import com.android.build.gradle.api.ApplicationVariant;
import com.android.build.gradle.internal.dsl.BuildType;
import com.android.build.gradle.tasks.MergeResources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.plugins.BasePlugin;
import org.gradle.api.tasks.Copy;
import org.gradle.api.tasks.TaskContainer;
import org.gradle.api.tasks.compile.JavaCompile;
import org.gradle.util.GUtil;

/**
 * Stand-in for the Android application plugin: after evaluation, for each build type, the tasks
 * that the swazzler looks up by name, then the variant.
 */
public class AppPlugin implements Plugin<Project> {
    @Override
    public void apply(Project project) {
        project.getPluginManager().apply(BasePlugin.class);
        AppExtension android = project.getExtensions().create("android", AppExtension.class, project);
        Task preBuild = project.getTasks().create("preBuild");
        project.afterEvaluate(p -> android.getBuildTypes().all(buildType -> addVariant(project, android, buildType, preBuild)));
    }

    private static void addVariant(Project project, AppExtension android, BuildType buildType, Task preBuild) {
        TaskContainer tasks = project.getTasks();
        String name = buildType.getName();
        String v = GUtil.toCamelCase(name);
        File intermediates = new File(project.getBuildDir(), "intermediates");

        Copy assets = tasks.create("merge" + v + "Assets", Copy.class, t -> {
            t.dependsOn(preBuild);
            t.from("src/main/assets");
            t.into(new File(intermediates, "merged_assets/" + name + "/merge" + v + "Assets/out"));
        });
        MergeResources resources = tasks.create("merge" + v + "Resources", MergeResources.class, t -> {
            t.dependsOn(preBuild);
            t.setOutputDir(new File(intermediates, "res/merged/" + name));
        });
        JavaCompile javac = tasks.create("compile" + v + "JavaWithJavac", JavaCompile.class, t -> {
            t.dependsOn(assets, resources);
            t.source("src/main/java");
            t.setClasspath(project.files());
            t.setDestinationDir(new File(intermediates, "javac/" + name));
            t.setSourceCompatibility("1.8");
            t.setTargetCompatibility("1.8");
        });
        Task last = tasks.create("compile" + v + "Sources", t -> t.dependsOn(javac));
        tasks.create("generate" + v + "UnitTestSources", t -> t.dependsOn(preBuild));
        File classes = javac.getDestinationDir();
        for (Transform transform : android.getTransforms()) {
            File in = classes;
            File out = new File(intermediates, "transforms/" + transform.getName() + "/" + name);
            Task previous = last;
            last = tasks.create("transformClassesWith" + GUtil.toCamelCase(transform.getName()) + "For" + v, t -> {
                t.dependsOn(previous);
                t.getInputs().dir(in);
                t.getOutputs().dir(out);
                t.doLast(x -> {
                    project.delete(out);
                    try {
                        transform.transform(invocation(in, out));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
            });
            classes = out;
        }
        File mapping = new File(project.getBuildDir(), "outputs/mapping/" + name + "/mapping.txt");
        if (buildType.isMinifyEnabled()) {
            File in = classes;
            Task previous = last;
            last = tasks.create("transformClassesAndResourcesWithR8For" + v, t -> {
                t.dependsOn(previous);
                // This task only writes a mapping file, while the Android plugin's R8 task also
                // shrinks and renames the classes.
                t.doLast(x -> writeMapping(project, in, mapping));
            });
        }
        Task processJavaRes = tasks.create("process" + v + "JavaRes", t -> t.dependsOn(preBuild));
        Task assemble = tasks.create("assemble" + v, t -> t.dependsOn(processJavaRes));
        // assemble{Variant} packages nothing here, unlike the Android plugin, which builds the
        // APK.
        assemble.dependsOn(last);
        tasks.getByName("assemble").dependsOn(assemble);
        android.getApplicationVariants().add(new ApplicationVariant(buildType, resources, mapping));
    }

    private static TransformInvocation invocation(File in, File out) {
        return new TransformInvocation() {
            @Override
            public Collection<TransformInput> getInputs() {
                return Collections.<TransformInput>singleton(() -> Collections.<DirectoryInput>singleton(() -> in));
            }

            @Override
            public TransformOutputProvider getOutputProvider() {
                // Every content name and format maps to the same directory in this stub, while the
                // Android plugin gives each content a location of its own.
                return (contentName, format) -> out;
            }
        };
    }

    /** Writes a mapping line for each class, renamed as a shrinker would. */
    private static void writeMapping(Project project, File classes, File mapping) {
        List<String> lines = new ArrayList<>();
        project.fileTree(classes).visit(file -> {
            if (file.getName().endsWith(".class")) {
                String className = file.getPath().replace(".class", "").replace('/', '.');
                // Only class lines are written, renamed o0, o1 and so on in visit order, whereas
                // an R8 mapping also lists members.
                lines.add(className + " -> o" + lines.size() + ":");
            }
        });
        try {
            Files.createDirectories(mapping.getParentFile().toPath());
            Files.write(mapping.toPath(), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
