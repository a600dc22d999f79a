package com.android.build.gradle.api;

import com.android.build.gradle.internal.dsl.BuildType;
import com.android.build.gradle.tasks.MergeResources;

import java.io.File;

import org.gradle.api.file.FileCollection;
import org.gradle.api.provider.Provider;

/** Stand-in: an application variant, one per build type. */
public class ApplicationVariant {
    private final BuildType buildType;
    private final MergeResources mergeResources;
    private final File mappingFile;

    public ApplicationVariant(BuildType buildType, MergeResources mergeResources, File mappingFile) {
        this.buildType = buildType;
        this.mergeResources = mergeResources;
        this.mappingFile = mappingFile;
    }

    public String getName() {
        return buildType.getName();
    }

    public String getFlavorName() {
        return "";
    }

    public BuildType getBuildType() {
        return buildType;
    }

    /**
     * Returns a plain provider of the created task, where the Android plugin returns a
     * TaskProvider.
     */
    public Provider<MergeResources> getMergeResourcesProvider() {
        return mergeResources.getProject().provider(() -> mergeResources);
    }

    public void registerGeneratedResFolders(FileCollection folders) {
        mergeResources.getResFolders().from(folders);
        mergeResources.dependsOn(folders);
    }

    public File getMappingFile() {
        return mappingFile;
    }
}
