/*
 * Runs the release upload against a local mock server: first the configuration task, so the
 * Context holds an app id and token, then the upload, checking the header and the multipart body,
 * then how a 500 and a 403 answer end the task.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.gradle.api.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The mapping file upload, and how the upload service's answers end it. */
public class DeobfuscationArtifactUploadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void uploadsTheMappingFile() throws Exception {
        Project project = TestProjects.evaluatedProject(folder.getRoot());
        // Points the upload at the mock server through the extra property the task reads with
        // findProperty.
        project.getExtensions().getExtraProperties().set("swazzler.uploadUrl", server.url("/upload").toString());
        TestProjects.write(new File(project.getBuildDir(), "intermediates/merged_assets/release/mergeReleaseAssets/out/"
                + "embrace-config.json"), "{\"app_id\": \"abcde\", \"api_token\": \"token\"}");
        TestProjects.run(project, "buildSwazzlerConfigurationForRelease");
        // Written where the test expects the release mapping file, giving the task a file to send.
        TestProjects.write(new File(project.getBuildDir(), "outputs/mapping/release/mapping.txt"), "a.B -> o0:");

        // One queued answer per upload; a MockResponse with no code set answers 200.
        server.enqueue(new MockResponse());
        DeobfuscationArtifactUploadTask<?, ?> task = TestProjects.run(project, "deobfuscationArtifactUploadTaskRelease");
        RecordedRequest request = server.takeRequest();
        // The app id must also travel in the X-EM-AID header.
        assertEquals("abcde", request.getHeader("X-EM-AID"));
        String body = request.getBody().readUtf8();
        // Every form name and value must appear in the body, the build id from the Context
        // included, so the upload and the Context agree on it.
        for (String part : new String[]{"name=\"app\"", "abcde", "name=\"token\"", "name=\"id\"",
                task.context.getBuildInfo(task.variant).getBuildId(), "filename=\"mapping.txt\"", "a.B -> o0:"}) {
            assertTrue(part, body.contains(part));
        }

        // Another failure code only warns; 403 fails with the invalid token message.
        server.enqueue(new MockResponse().setResponseCode(500));
        // No exception is expected here: a 500 must leave the task passing.
        TestProjects.run(project, "deobfuscationArtifactUploadTaskRelease");
        server.enqueue(new MockResponse().setResponseCode(403));
        try {
            TestProjects.run(project, "deobfuscationArtifactUploadTaskRelease");
            fail();
        } catch (TaskException e) {
            assertTrue(e.getMessage().contains("The api token token is not valid for the app id abcde"));
        }
        // Three requests in all, one for each run.
        assertEquals(3, server.getRequestCount());
    }
}
