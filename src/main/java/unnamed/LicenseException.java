package unnamed;

/**
 * A project cannot be opened because its licence file is missing or refused.
 */
public class LicenseException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so a deserialised exception has a null project.
     */
    private final transient Project project;

    public LicenseException(Project project) {
        // A null project or name leaves the name out of the message.
        super("no valid licence for the project" + (project == null || project.getName() == null ? "" : " " + project.getName()));
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
