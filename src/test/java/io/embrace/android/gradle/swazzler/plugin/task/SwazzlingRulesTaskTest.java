/*
 * Checks the rules task on an evaluated project. It puts two empty class files and a text file
 * into the swazzle transform's output directory, then runs the generate task. It expects one
 * dotted class name per line, A before B even though B is written first, and the text file left
 * out. It then checks that the rules clean task deletes the file and that the project clean task
 * deletes the whole variant folder.
 */
package io.embrace.android.gradle.swazzler.plugin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.gradle.api.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules list the swazzle step's classes; the clean tasks delete the plugin's output. */
public class SwazzlingRulesTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void generatesAndCleansTheRules() throws Exception {
        Project project = TestProjects.evaluatedProject(folder.getRoot());
        // getSingleFile throws unless the transform task declares exactly one output, the
        // directory whose classes the rules list.
        File swazzled = project.getTasks().getByName("transformClassesWithSwazzleForRelease").getOutputs().getFiles().getSingleFile();
        TestProjects.write(new File(swazzled, "com/example/B.class"), "");
        TestProjects.write(new File(swazzled, "com/example/A.class"), "");
        TestProjects.write(new File(swazzled, "com/example/notes.txt"), "");

        File rules = new File(project.getBuildDir(), "embrace/release/swazzling-rules.txt");
        TestProjects.run(project, "generateEmbraceSwazzlingRulesForRelease");
        assertEquals("com.example.A\ncom.example.B\n", TestProjects.read(rules));

        TestProjects.run(project, "cleanEmbraceSwazzlingRulesForRelease");
        assertFalse(rules.exists());
        // Regenerated so that the project clean has a file to delete.
        TestProjects.run(project, "generateEmbraceSwazzlingRulesForRelease");
        TestProjects.run(project, "cleanEmbraceProjectForRelease");
        assertFalse(rules.getParentFile().exists());
    }
}
