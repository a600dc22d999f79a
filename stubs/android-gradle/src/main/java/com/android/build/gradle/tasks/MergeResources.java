package com.android.build.gradle.tasks;

import java.io.File;

import org.gradle.api.DefaultTask;
import org.gradle.api.file.ConfigurableFileCollection;
import org.gradle.api.tasks.TaskAction;

/** Stand-in: merges src/main/res and the variant's generated res folders into one folder. */
public class MergeResources extends DefaultTask {
    private final ConfigurableFileCollection resFolders = getProject().files("src/main/res");
    private File outputDir;

    public ConfigurableFileCollection getResFolders() {
        return resFolders;
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    @TaskAction
    public void merge() {
        getProject().delete(outputDir);
        // Plain file copy here; the Android plugin merges and compiles resources instead.
        getProject().copy(spec -> spec.from(resFolders).into(outputDir));
    }
}
