/*
 * Holds the per-project state that the plugin and its variant tasks share: the project, the
 * swazzler extension, the variant configurations, one HTTP client, the manifest reader and the
 * build infos keyed by variant name. A variant's BuildInfo must be registered before getBuildInfo
 * is asked for it; until then the lookup gives null.
 */
package io.embrace.android.gradle.swazzler;

import com.android.build.gradle.api.ApplicationVariant;

import io.embrace.android.gradle.swazzler.config.ConfigEmbraceSwazzler;
import io.embrace.android.gradle.swazzler.plugin.extension.SwazzlerExtension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import org.gradle.api.Project;

/**
 * What the plugin shares with its tasks in one project: the extension, the variant
 * configurations and the build info of each variant.
 */
public class Context {
    private final Project project;
    private final SwazzlerExtension swazzlerExtension;
    private final ConfigEmbraceSwazzler configEmbraceSwazzler = new ConfigEmbraceSwazzler();
    /**
     * A ConcurrentHashMap, so puts and gets may come from different threads, and it takes no null
     * keys or values; a second registration under the same variant name replaces the first one and
     * its build id.
     */
    private final Map<String, BuildInfo> buildInfos = new ConcurrentHashMap<>();
    /**
     * One client for all of the project's uploads, so they share its connection pool.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final SwazzleManifest swazzleManifest = new SwazzleManifest();

    public Context(Project project, SwazzlerExtension swazzlerExtension) {
        this.project = project;
        this.swazzlerExtension = swazzlerExtension;
    }

    public Project getProject() {
        return project;
    }

    public SwazzlerExtension getSwazzlerExtension() {
        return swazzlerExtension;
    }

    public ConfigEmbraceSwazzler getConfigEmbraceSwazzler() {
        return configEmbraceSwazzler;
    }

    public void registerBuildInfo(BuildInfo buildInfo) {
        buildInfos.put(buildInfo.getVariantName(), buildInfo);
    }

    /**
     * Looks up by the variant's name, so any variant object with the same name finds the same
     * BuildInfo.
     */
    public BuildInfo getBuildInfo(ApplicationVariant variant) {
        return buildInfos.get(variant.getName());
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public SwazzleManifest getSwazzleManifest() {
        return swazzleManifest;
    }
}
