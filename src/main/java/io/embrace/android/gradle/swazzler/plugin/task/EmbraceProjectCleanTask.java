/*
 * Removes build/embrace/<variant> recursively through Project.delete, taking with it everything
 * the other variant tasks wrote there, the swazzling rules file included.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;

/**
 * Deletes the plugin's own output folder for the variant.
 *
 * @param <Variant> the variant type
 * @param <AndroidExtension> the android extension type
 */
public class EmbraceProjectCleanTask<Variant extends ApplicationVariant, AndroidExtension extends AppExtension> extends GradleTask<Variant, AndroidExtension> {

    @Override
    public void onRun() {
        getProject().delete(getVariantOutputDir());
    }
}
