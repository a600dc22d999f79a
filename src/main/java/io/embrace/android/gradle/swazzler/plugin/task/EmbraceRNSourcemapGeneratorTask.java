/*
 * Builds the bundler command line from the react map, with defaults for every missing key, then
 * runs it with Project.exec from the configured root; exec fails on a non-zero exit, so a failing
 * bundler fails the task.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs React Native's bundler for the variant, with the settings that React Native's build reads
 * from the project's "react" property, and leaves the source map in the variant's output folder.
 *
 * @param <Variant> the variant type
 * @param <AndroidExtension> the android extension type
 */
public class EmbraceRNSourcemapGeneratorTask<Variant extends ApplicationVariant, AndroidExtension extends AppExtension> extends GradleTask<Variant, AndroidExtension> {

    @Override
    public void onRun() {
        // With no react property, an empty map makes every setting below fall back to its default.
        Map<?, ?> react = getProject().hasProperty("react") ? (Map<?, ?>) getProject().property("react") : Collections.emptyMap();
        String bundleAssetName = setting(react, "bundleAssetName", "index.android.bundle");
        File outputDir = getVariantOutputDir();
        // When given, nodeExecutableAndArgs must be a List, and its entries start the command;
        // otherwise the command starts with node alone.
        List<Object> command = new ArrayList<>(react.containsKey("nodeExecutableAndArgs")
                ? (List<?>) react.get("nodeExecutableAndArgs") : Collections.singletonList("node"));
        // --dev is true unless the variant name contains release in any case: debug gives true,
        // freeRelease gives false.
        command.addAll(Arrays.asList(
                setting(react, "cliPath", "node_modules/react-native/local-cli/cli.js"),
                "bundle",
                "--platform", "android",
                "--dev", String.valueOf(!variant.getName().toLowerCase().contains("release")),
                "--entry-file", setting(react, "entryFile", "index.android.js"),
                "--bundle-output", new File(outputDir, bundleAssetName),
                "--sourcemap-output", new File(outputDir, bundleAssetName + ".map")));
        // Made before the run, so the bundler can write both outputs there; mkdirs only returns
        // false when the folder exists already.
        outputDir.mkdirs();
        getProject().exec(spec -> {
            // The root resolves against the project folder, so the default ../../ points two
            // levels above it.
            spec.setWorkingDir(getProject().file(setting(react, "root", "../../")));
            spec.commandLine(command);
        });
    }

    /**
     * A value that is present is turned to text with String.valueOf, so a File or a number works,
     * and a key mapped to null gives the text "null".
     */
    private static String setting(Map<?, ?> react, String key, String defaultValue) {
        return react.containsKey(key) ? String.valueOf(react.get(key)) : defaultValue;
    }
}
