/*
 * Renders a values XML holding one string that must not be translated, the variant's build id, and
 * writes it to build/embrace/<variant>/res/values/embrace.xml; getResDir gives the res folder
 * above values.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes the variant's build id as a values resource into a generated res folder, which the
 * variant's resource merge takes in.
 *
 * @param <Variant> the variant type
 * @param <AndroidExtension> the android extension type
 */
public class ResourceInjectionTask<Variant extends ApplicationVariant, AndroidExtension extends AppExtension> extends GradleTask<Variant, AndroidExtension> {

    public File getResDir() {
        return new File(getVariantOutputDir(), "res");
    }

    @Override
    public void onRun() {
        File valuesFile = new File(getResDir(), "values/embrace.xml");
        // %n writes the platform's line separator.
        String resources = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>%n<resources>%n"
                + "    <string name=\"emb_build_id\" translatable=\"false\">%s</string>%n</resources>%n",
                context.getBuildInfo(variant).getBuildId());
        try {
            // Makes res/values first, because Files.write does not create parent folders.
            Files.createDirectories(valuesFile.getParentFile().toPath());
            // Files.write truncates an existing file, so a rerun replaces the old id.
            Files.write(valuesFile.toPath(), resources.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new TaskException(String.format("Failed to write %s: %s", valuesFile, e.getLocalizedMessage()), e);
        }
    }
}
