/*
 * Posts the variant's mapping file as a multipart form along with the app id, api token and build
 * id, using fields and executeUpload inherited from GradleUploadTask. A missing mapping file only
 * warns and skips the upload; an IOException from the upload fails the task.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.ApplicationVariant;

import io.embrace.android.gradle.swazzler.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads the variant's mapping file, written by the R8 or Proguard transform.
 *
 * @param <Variant> the variant type
 * @param <AndroidExtension> the android extension type
 */
public class DeobfuscationArtifactUploadTask<Variant extends ApplicationVariant, AndroidExtension extends AppExtension> extends GradleUploadTask<Variant, AndroidExtension> {
    /**
     * The Gradle property that holds the upload address.
     */
    private static final String UPLOAD_URL_PROPERTY = "swazzler.uploadUrl";
    private static final Logger logger = Logger.newLogger(DeobfuscationArtifactUploadTask.class);

    @Override
    public void onRun() {
        super.onRun();
        // findProperty gives null when the build sets no such property, so the address is null in
        // that case.
        urlSymbolUpload = (String) getProject().findProperty(UPLOAD_URL_PROPERTY);

        File mappingFile = variant.getMappingFile();
        // Either a null or an absent file returns early with a warning, so the build goes on
        // without an upload.
        if (mappingFile == null || !mappingFile.exists()) {
            logger.warn(String.format("No mapping file found for variant %s. Skipping artifact upload.", variant.getName()));
            return;
        }
        // The file part is sent as text/plain under the file's own name, e.g. mapping.txt, beside
        // the three text fields.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(KEY_APP_ID, appId)
                .addFormDataPart(KEY_API_TOKEN, apiToken)
                .addFormDataPart(KEY_BUILD_ID, buildId)
                .addFormDataPart(KEY_MAPPING_FILE, mappingFile.getName(),
                        RequestBody.create(MediaType.parse("text/plain"), mappingFile))
                .build();
        try {
            executeUpload(requestBody);
        } catch (IOException e) {
            // Wraps the cause, so Gradle reports the task as failed with the network error's text
            // and keeps the stack.
            throw new TaskException(String.format("Failed to upload the mapping file: %s", e.getLocalizedMessage()), e);
        }
    }
}
