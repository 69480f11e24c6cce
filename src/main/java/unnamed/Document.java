package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

/**
 * The workspace the start opens a project in: the project file it points at, and the kind of project made
 * from it. Defaults (from a template run) apply to workspaces made without a path.
 */
public class Document {
    private static Path defaultPath;
    /**
     * A new workspace makes this kind until setDefaults names another.
     */
    private static Class<? extends Project> defaultType = Project3.class;
    private static Path defaultDir;

    private final Path path;

    /** Sets the project path, project kind and folder that new workspaces take by default. */
    public static void setDefaults(Path path, Class<? extends Project> type, Path dir) {
        defaultPath = path;
        // A null kind keeps the current one, while a null path or folder clears that default.
        if (type != null) {
            defaultType = type;
        }
        defaultDir = dir;
    }

    public Document() {
        this(null);
    }

    public Document(Path path) {
        this.path = path;
    }

    /** The project file of this workspace: its own, else the default one, else the default folder. */
    public Path getPath() {
        if (path != null) {
            return path;
        }
        // Defaults are read on each call, so a workspace without its own path follows later
        // setDefaults calls.
        return defaultPath != null ? defaultPath : defaultDir;
    }

    /** Makes the project of this workspace, of the default kind; none when the workspace has no path. */
    public Project open() {
        Path p = getPath();
        if (p == null) {
            return null;
        }
        try {
            // getConstructor finds only a public constructor taking a Path. A kind without one, or
            // an abstract or inaccessible kind, yields a Project3 instead.
            return defaultType.getConstructor(Path.class).newInstance(p);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            return new Project3(p);
        } catch (InvocationTargetException e) {
            Log.logger.error("cannot open the project " + p + ": " + e.getCause());
            return null;
        }
    }
}
