package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A site: a project folder shared from a server folder, known by its site descriptor
 * ({@link ProjectFormat#SITE_MYP}) and opened as a site project.
 */
public class AlternateProject extends Project {

    public AlternateProject(Path path) {
        super("", path, true);
    }

    /** Whether the folder holds a site descriptor. */
    public static boolean matches(Path path) {
        // A null path is no site. The descriptor must be a regular file, so a folder with that
        // name doesn't count.
        return path != null && Files.isRegularFile(path.resolve(ProjectFormat.SITE_MYP.getFileName()));
    }
}
