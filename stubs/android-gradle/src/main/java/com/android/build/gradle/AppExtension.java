package com.android.build.gradle;

import com.android.build.api.transform.Transform;
import com.android.build.gradle.api.ApplicationVariant;
import com.android.build.gradle.internal.dsl.BuildType;

import java.util.ArrayList;
import java.util.List;

import org.gradle.api.Action;
import org.gradle.api.DomainObjectSet;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Project;
import org.gradle.api.internal.DefaultDomainObjectSet;

/** Stand-in: the android { } extension of an application project. */
public class AppExtension {
    private final NamedDomainObjectContainer<BuildType> buildTypes;
    private final DomainObjectSet<ApplicationVariant> applicationVariants = new DefaultDomainObjectSet<>(ApplicationVariant.class);
    private final List<Transform> transforms = new ArrayList<>();

    public AppExtension(Project project) {
        buildTypes = project.container(BuildType.class);
        buildTypes.create("debug");
        buildTypes.create("release");
    }

    public NamedDomainObjectContainer<BuildType> getBuildTypes() {
        return buildTypes;
    }

    public void buildTypes(Action<? super NamedDomainObjectContainer<BuildType>> action) {
        action.execute(buildTypes);
    }

    public DomainObjectSet<ApplicationVariant> getApplicationVariants() {
        return applicationVariants;
    }

    /**
     * The dependencies are ignored in this stub, unlike the Android plugin, which makes the
     * transform task depend on them.
     */
    public void registerTransform(Transform transform, Object... dependencies) {
        transforms.add(transform);
    }

    public List<Transform> getTransforms() {
        return transforms;
    }
}
