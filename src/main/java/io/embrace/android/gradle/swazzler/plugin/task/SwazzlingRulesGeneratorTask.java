/*
 * Finds the swazzle transform's task for the variant by name, walks its output files, and writes
 * the class name taken from each .class path into the rules file in sorted order.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes the variant's swazzling rules file: the classes that the swazzle step put out, one a line.
 *
 * @param <Variant> the variant type
 * @param <AndroidExtension> the android extension type
 */
public class SwazzlingRulesGeneratorTask<Variant extends ApplicationVariant, AndroidExtension extends AppExtension> extends GradleTask<Variant, AndroidExtension> {

    @Override
    public void onRun() {
        // A TreeSet sorts and drops duplicates, so a class found in two outputs is written once
        // and the file comes out the same from run to run.
        TreeSet<String> classes = new TreeSet<>();
        getProject().getTasks()
                .getByName(String.format("transformClassesWithSwazzleFor%s", StringUtils.capitalize(variant.getName())))
                .getOutputs().getFiles().getAsFileTree()
                .visit(file -> {
                    if (file.getName().endsWith(".class")) {
                        // The path is relative to its tree's root, so com/a/B.class becomes
                        // com.a.B, and a nested class keeps its $ part.
                        classes.add(StringUtils.removeEnd(file.getPath(), ".class").replace('/', '.'));
                    }
                });
        File rulesFile = getSwazzlingRulesFile();
        try {
            Files.createDirectories(rulesFile.getParentFile().toPath());
            // Writes each name as a line in UTF-8, ending with the platform's line separator.
            Files.write(rulesFile.toPath(), classes);
        } catch (IOException e) {
            throw new TaskException(String.format("Failed to write %s: %s", rulesFile, e.getLocalizedMessage()), e);
        }
    }
}
