package io.embrace.android.gradle.swazzler.plugin.task;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;

import io.embrace.android.gradle.swazzler.Logger;
import io.embrace.android.gradle.swazzler.plugin.PluginErrorMessages;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract task that acts as template for all plugin tasks that execute uploads to Embrace's servers.
 * <p>
 * The onRun method loads the app id and api token of the variant from the context and validates them
 * together with the build id.
 *
 * @param <Variant> the variant type
 * @param <AndroidExtension> the android extension type
 */
public abstract class GradleUploadTask<Variant extends ApplicationVariant, AndroidExtension extends AppExtension> extends GradleTask<Variant, AndroidExtension> {

    private static final Logger logger = Logger.newLogger(GradleUploadTask.class);

    // Keys used in upload requests
    static final String KEY_APP_ID = "app";
    static final String KEY_API_TOKEN = "token";
    static final String KEY_BUILD_ID = "id";
    static final String KEY_MAPPING_FILE = "file";

    // Header carrying the application ID
    static final String HEADER_APP_ID = "X-EM-AID";

    // Base application information
    String appId;
    String apiToken;
    String buildId;
    // Symbol upload url
    String urlSymbolUpload;

    @Override
    public void onRun() {
        try {
            // getConfigurationByVariant returns null if no configuration was stored for this
            // variant. The resulting NullPointerException is turned into a TaskException.
            appId = context.getConfigEmbraceSwazzler().getConfigurationByVariant(variant).getAppId();
            apiToken = context.getConfigEmbraceSwazzler().getConfigurationByVariant(variant).getApiToken();
        } catch (Exception e) {
            throw new TaskException("App id or api token is null or blank.");
        }

        buildId = context.getBuildInfo(variant).getBuildId();

        // Validate application data before proceeding.
        String errMsg = null;
        // Checks run in this order and only the first failure is reported. A blank build id throws
        // without logging an error.
        if (StringUtils.isBlank(appId)) {
            errMsg = PluginErrorMessages.getNotSetAppIdError();
        } else if (StringUtils.isBlank(apiToken)) {
            errMsg = PluginErrorMessages.getNotSetApiTokenError();
        } else if (StringUtils.isBlank(buildId)) {
            throw new TaskException("Build ID is null or blank.");
        }

        if (errMsg != null) {
            logger.error(errMsg);
            throw new TaskException(errMsg);
        }
    }

    /**
     * Executes an upload request to Embrace
     *
     * @param requestBody containing the request body built by the caller
     * @throws IOException if an error occurred executing the request
     */
    void executeUpload(RequestBody requestBody) throws IOException {
        // urlSymbolUpload is never set in this class and must be assigned before this method is
        // called.
        Request request = new Request.Builder()
                .url(urlSymbolUpload)
                .addHeader(HEADER_APP_ID, appId)
                .post(requestBody)
                .build();

        // execute() blocks until the response arrives; network failures reach the caller as
        // IOException.
        Response response = context.getOkHttpClient()
                .newCall(request)
                .execute();

        try {
            if (!response.isSuccessful()) {
                String errMsg = null;

                // Only 403 fails the task, reported as an invalid api token. Any other
                // unsuccessful code is logged and the upload is skipped without failing the build.
                if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    errMsg = PluginErrorMessages.getInvalidApiTokenError(appId, apiToken);
                }

                if (errMsg != null) {
                    logger.error(errMsg);
                    throw new TaskException(errMsg);
                } else {
                    logger.warn(String.format(
                            "Upload service did not return a successful response code: %d. Skipping artifact upload.",
                            response.code()));
                }
            }
        } finally {
            // The response is closed on every path, including when the 403 TaskException is
            // thrown.
            if (response != null) {
                response.close();
            }
        }
    }

}
