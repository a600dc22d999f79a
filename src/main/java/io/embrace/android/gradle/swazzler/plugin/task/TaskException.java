/*
 * A GradleException taking a message and, optionally, a cause; the plugin's tasks throw it to fail
 * with that message.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import org.gradle.api.GradleException;

/**
 * Fails the plugin task that throws it.
 */
public class TaskException extends GradleException {

    public TaskException(String message) {
        super(message);
    }

    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
