package com.android.build.api.transform;

import java.io.File;

/** Stand-in: where a transform writes its output. */
public interface TransformOutputProvider {
    File getContentLocation(String name, Format format);
}
