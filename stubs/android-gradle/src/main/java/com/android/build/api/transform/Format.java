package com.android.build.api.transform;

/** Stand-in: the form of a transform output. */
public enum Format {
    DIRECTORY
}
