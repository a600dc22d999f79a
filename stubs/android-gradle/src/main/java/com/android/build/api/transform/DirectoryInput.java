package com.android.build.api.transform;

import java.io.File;

/** Stand-in: a directory of classes. */
public interface DirectoryInput {
    File getFile();
}
