package com.android.build.api.transform;

import java.util.Collection;

/** Stand-in: one transform input, made of class directories. */
public interface TransformInput {
    Collection<DirectoryInput> getDirectoryInputs();
}
