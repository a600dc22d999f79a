package com.android.build.api.transform;

import java.io.IOException;

/** Stand-in: a class transform that the app plugin runs as transformClassesWith{Name}For{Variant}. */
public abstract class Transform {
    public abstract String getName();

    public abstract void transform(TransformInvocation transformInvocation) throws IOException;
}
