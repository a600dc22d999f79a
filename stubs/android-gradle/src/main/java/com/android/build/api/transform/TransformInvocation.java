package com.android.build.api.transform;

import java.util.Collection;

/** Stand-in: the inputs and output provider of one transform run. */
public interface TransformInvocation {
    Collection<TransformInput> getInputs();

    TransformOutputProvider getOutputProvider();
}
