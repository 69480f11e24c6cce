package app.render;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import render.DemoMode;

/**
 * A project to publish: its name, description, date, platform and render mode as the publish dialog edits them,
 * where it stands (designed, compiled, published), the files it is made of and the folder it was published to.
 */
public class ModeProvider {
    private String name = "";
    private String description = "";
    private Date date;
    /**
     * This is WINDOWS, the first platform after NONE, so a new project is valid once it has a
     * name. Reordering the enum changes this default.
     */
    private FilterMode platform = FilterMode.values()[1];
    private DemoMode mode = DemoMode.DISABLED;
    private ProjectState state = ProjectState.DESIGN;
    private final List<Path> files = new ArrayList<>();
    private Path outputPath;
    private boolean editing;

    public ModeProvider(String name, List<Path> files) {
        // The name is never null, so isValid can call isBlank without a check.
        this.name = name == null ? "" : name;
        if (files != null) {
            // The paths are copied into the project's own list, so later changes to the caller's
            // list do not reach it.
            this.files.addAll(files);
        }
    }

    /** Starts editing the project's values; {@link #endEdit()} ends it. */
    public void beginEdit() {
        editing = true;
    }

    public void endEdit() {
        editing = false;
    }

    public boolean isEditing() {
        return editing;
    }

    /** Whether the project can be published: it has a name and a platform. */
    public boolean isValid() {
        // A blank name, a null platform and NONE each make the project invalid.
        return !name.isBlank() && platform != null && platform != FilterMode.NONE;
    }

    /** Ends a publish run: the project is compiled and no longer edited. */
    public void finish() {
        editing = false;
        // Finishing leaves the project COMPILED, not PUBLISHED.
        state = ProjectState.COMPILED;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public FilterMode getPlatform() {
        return platform;
    }

    public void setPlatform(FilterMode platform) {
        this.platform = platform;
    }

    public DemoMode getMode() {
        return mode;
    }

    public void setMode(DemoMode mode) {
        this.mode = mode;
    }

    public ProjectState getState() {
        return state;
    }

    public void setState(ProjectState state) {
        this.state = state;
    }

    public List<Path> getFiles() {
        // This is the live list: changes the caller makes change the project's files.
        return files;
    }

    public Path getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(Path outputPath) {
        this.outputPath = outputPath;
    }
}
