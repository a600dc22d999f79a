package io.embrace.android.gradle.swazzler.plugin.task;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import io.embrace.android.gradle.swazzler.Logger;
import io.embrace.android.gradle.swazzler.config.ConfigEmbraceSwazzler;
import io.embrace.android.gradle.swazzler.plugin.SwazzlerProjectEvaluationListener;
import io.embrace.android.gradle.swazzler.plugin.extension.SwazzlerExtension;
import io.embrace.android.gradle.swazzler.service.sentry.Sentry;
import io.embrace.android.gradle.swazzler.util.VariantUtils;
import io.sentry.event.Event;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Constructs the configuration settings from the Embrace config file or, failing that, from the
 * {@link SwazzlerExtension}. A configuration is made for each variant.
 *
 * @param <Variant> the variant type
 * @param <AndroidExtension> the android extension type
 */
public class BuildSwazzlerConfigurationTask<Variant extends ApplicationVariant, AndroidExtension extends AppExtension> extends GradleTask<Variant, AndroidExtension> {
    public static final String NAME = "buildSwazzlerConfigurationFor";
    private static final Logger logger = Logger.newLogger(BuildSwazzlerConfigurationTask.class);
    private static final String CONFIG_FILE_NAME = "embrace-config.json";
    /**
     * Only affects logging when no config file is found; set during task registration.
     */
    private Boolean unitTestRun = false;

    @Override
    public void onRun() {
        // Every failure, including a missing app id or api token, is rethrown as a TaskException
        // carrying the cause's message, which fails the task.
        try {
            // This may be null; buildVariantConfiguration then falls back to the Gradle extension.
            File configFile = getConfigFile();
            ConfigEmbraceSwazzler.VariantConfiguration variantConfiguration = buildVariantConfiguration(configFile);

            // Store the variant configuration in context
            context.getConfigEmbraceSwazzler().setConfiguration(variant, variantConfiguration);

            // Sentry tags are set only after the configuration was built and stored for this
            // variant.
            SwazzlerProjectEvaluationListener.setAppSentryTags(variantConfiguration.getApiToken(),
                    variantConfiguration.getAppId(), variant.getName());
        } catch (Exception e) {
            throw new TaskException(String.format(
                    "An error occurred while loading the Swazzler configuration: %s",
                    e.getLocalizedMessage()), e);
        }
    }

    /**
     * Attempts to locate the Embrace config file, if there is one.
     * The last existing assets directory wins.
     *
     * @return the config file, or null if no assets directory exists
     */
    @Nullable
    private File getConfigFile() {
        // Stays null when none of the three directories exists.
        File configFile = null;

        String buildPath = getBuildTypePath();
        String intermediatesPath = getProject()
                .getBuildDir()
                .getPath() + "/intermediates";
        boolean configFileFound = false;

        // For flavor "free", build type "debug" and variant "freeDebug", the paths are
        // build/intermediates/assets/free/debug,
        // build/intermediates/merged_assets/freeDebug/mergeFreeDebugAssets/out and
        // build/intermediates/merged_assets/freeDebug/out.
        String assetsPath = String.format("%s/assets/%s", intermediatesPath, buildPath);
        String mergeTaskAssetsPath = String.format("%s/merged_assets/%s/merge%sAssets/out", intermediatesPath,
                variant.getName(), StringUtils.capitalize(variant.getName()));
        String mergedAssetsPath = String.format("%s/merged_assets/%s/out", intermediatesPath, variant.getName());

        List<String> injectionPaths = Arrays.asList(assetsPath, mergeTaskAssetsPath, mergedAssetsPath);

        // There is no break, so every existing directory overwrites configFile and the last match
        // in list order wins. Only the directory must exist; a missing file inside it fails later
        // with FileNotFoundException.
        for (String path : injectionPaths) {
            File target = new File(path);
            if (target.exists()) {
                configFile = new File(String.format("%s/%s", path, CONFIG_FILE_NAME));
                configFileFound = true;
            }
        }

        if (!configFileFound) {
            if (unitTestRun) {
                logger.info("Did not find Embrace config file but UnitTest run detected.");
            }
        } else {
            logger.debug(String.format("Found Embrace config file %s", configFile.toString()));
        }
        return configFile;
    }

    /**
     * Builds the VariantConfiguration with settings based on the presence or absence of an Embrace config file.
     * This method expects a gradle DSL configuration if a configFile is absent.
     * If a configFile is present, Embrace settings are read from there.
     *
     * @return the VariantConfiguration
     */
    private ConfigEmbraceSwazzler.VariantConfiguration buildVariantConfiguration(File configFile) {
        // IOException covers a null or missing file and leads to the extension fallback. Malformed
        // JSON or missing fields do not fall back; they fail the task.
        try {
            return buildVariantConfigurationFromConfigFile(configFile);
        } catch (IOException e) {
            logger.info(String.format(
                    "Failed to read Embrace configuration file for variant: %s. Configuration built via gradle's swazzler extension.",
                    variant.getName()
            ));
            return buildVariantConfigurationFromGradleExtension();
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new TaskException(String.format("An error occurred trying to read Embrace configuration file %s: %s",
                    configFile, e.getLocalizedMessage()), e);
        }
    }

    /**
     * Gets VariantConfiguration from an Embrace config file.
     * Throws an exception if the embrace config cannot be read or unmarshalled.
     *
     * @param configFile the config file File
     * @return new instance of VariantConfiguration
     */
    private ConfigEmbraceSwazzler.VariantConfiguration buildVariantConfigurationFromConfigFile(File configFile) throws IOException {
        if (configFile == null) {
            throw new FileNotFoundException("Embrace config file not found.");
        }
        ConfigEmbraceSwazzler.VariantConfiguration variantConfiguration;
        // try-with-resources closes the reader and the file even when validation below throws.
        try (JsonReader reader = new JsonReader(new FileReader(configFile))) {
            // An empty file yields null here, which is rejected below.
            variantConfiguration = new Gson().fromJson(reader, ConfigEmbraceSwazzler.VariantConfiguration.class);
            if (variantConfiguration == null) {
                throw new IllegalArgumentException("The config file exists but is empty.");
            }
            // Empty strings are rejected like absent keys. Whitespace-only values pass here but
            // fail the isBlank checks in GradleUploadTask.
            if (variantConfiguration.getAppId() == null || variantConfiguration.getAppId().isEmpty()) {
                throw new IllegalArgumentException("app_id cannot be null or omitted. If an Embrace config file is being used, app_id must " +
                        "be declared there.");
            }
            if (variantConfiguration.getApiToken() == null || variantConfiguration.getApiToken().isEmpty()) {
                throw new IllegalArgumentException("api_token cannot be null or omitted. If an Embrace config file is being used, " +
                        "api_token must be declared there.");
            }
        }
        return variantConfiguration;
    }

    /**
     * Gets VariantConfiguration from gradle DSL.
     * Throws an exception if an api_token or app_id are not provided.
     *
     * @return new instance of VariantConfiguration
     */
    private ConfigEmbraceSwazzler.VariantConfiguration buildVariantConfigurationFromGradleExtension() {
        SwazzlerExtension swazzlerExtension = context.getSwazzlerExtension();
        // The app id is looked up per variant, while the api token is read from the extension and
        // shared by all variants.
        if (VariantUtils.getAppIdForVariant(swazzlerExtension, variant) == null || VariantUtils.getAppIdForVariant(swazzlerExtension, variant).isEmpty()) {
            throw new IllegalArgumentException("app_id cannot be null or omitted. Must be declared in the Embrace extension or in the " +
                    "Embrace config file.");
        }
        if (swazzlerExtension.getApiToken() == null || swazzlerExtension.getApiToken().get().isEmpty()) {
            throw new IllegalArgumentException("api_token cannot be null or omitted. Must be declared in the Embrace extension or in the " +
                    "Embrace config file.");
        }
        // Deprecated network or session settings do not stop the build; they are only reported to
        // Sentry as warnings.
        if (swazzlerExtension.getNetwork() != null && (swazzlerExtension.getNetwork().getDefaultCaptureLimit() != null ||
                !swazzlerExtension.getNetwork().getDomains().isEmpty())) {
            Sentry.newInstance(context).sendEvent(
                    Event.Level.WARNING,
                    "Deprecated config detected. Using Networking configuration via the Embrace extension.",
                    swazzlerExtension.getAppId().get(),
                    context.getSwazzleManifest().getVersion(),
                    variant.getName()
            );
        }
        if (swazzlerExtension.getSession() != null && swazzlerExtension.getSession().getMaxSessionSeconds() != null) {
            Sentry.newInstance(context).sendEvent(
                    Event.Level.WARNING,
                    "Deprecated config detected. Using Session configuration via the Embrace extension.",
                    swazzlerExtension.getAppId().get(),
                    context.getSwazzleManifest().getVersion(),
                    variant.getName()
            );
        }
        return new ConfigEmbraceSwazzler.VariantConfiguration(
                VariantUtils.getAppIdForVariant(swazzlerExtension, variant),
                swazzlerExtension.getApiToken().get());
    }

    /**
     * Returns the path used in gradle tasks configuration for the current Android variant.
     */
    private String getBuildTypePath() {
        // With flavor "free" and build type "debug" this returns "free/debug"; without a flavor it
        // returns "debug".
        String buildType = variant.getBuildType().getName();
        String flavor = variant.getFlavorName();

        // isBlank treats a null, empty or whitespace-only flavor as no flavor.
        if (StringUtils.isBlank(flavor)) {
            return buildType;
        }
        return String.format("%s/%s", flavor, buildType);
    }

    public void setUnitTestRun(Boolean unitTestRun) {
        this.unitTestRun = unitTestRun;
    }

}
