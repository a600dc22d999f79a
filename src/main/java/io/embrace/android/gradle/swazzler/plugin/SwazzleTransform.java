/*
 * Registers a class transform named swazzle that copies the tree of every directory input, file by
 * file, into one directory output and leaves the bytes unchanged. Only directory inputs are
 * walked.
 */
package io.embrace.android.gradle.swazzler.plugin;

import com.android.build.api.transform.DirectoryInput;
import com.android.build.api.transform.Format;
import com.android.build.api.transform.Transform;
import com.android.build.api.transform.TransformInput;
import com.android.build.api.transform.TransformInvocation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Stand-in for the bytecode swazzling engine, which is not part of this code: the "swazzle"
 * transform copies the classes through unchanged.
 */
public class SwazzleTransform extends Transform {

    @Override
    public String getName() {
        return "swazzle";
    }

    @Override
    public void transform(TransformInvocation transformInvocation) throws IOException {
        // A single output folder serves all inputs, so files from different roots with the same
        // relative path overwrite each other through REPLACE_EXISTING.
        Path output = transformInvocation.getOutputProvider().getContentLocation(getName(), Format.DIRECTORY).toPath();
        for (TransformInput input : transformInvocation.getInputs()) {
            for (DirectoryInput directory : input.getDirectoryInputs()) {
                Path root = directory.getFile().toPath();
                // try-with-resources closes the walk stream, which holds directory handles open
                // while it is read.
                try (Stream<Path> paths = Files.walk(root)) {
                    // Files.walk visits a directory before its contents, so each target folder
                    // exists before any file is copied into it; the root itself maps to the output
                    // folder.
                    for (Path path : (Iterable<Path>) paths::iterator) {
                        // Relativize and then resolve, so root/com/a/B.class lands at
                        // output/com/a/B.class; resolving the string form keeps the two paths'
                        // file systems apart.
                        Path target = output.resolve(root.relativize(path).toString());
                        if (Files.isDirectory(path)) {
                            Files.createDirectories(target);
                        } else {
                            Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }
}
