package unnamed;

/**
 * The kinds of project descriptor file, each with the file name it is saved under in the project folder.
 */
public enum ProjectFormat {
    /** The descriptor of a project. */
    MYP("project.myp"),
    /** The descriptor of a site (a project shared from a server folder). */
    SITE_MYP("site.myp");

    private final String fileName;

    /**
     * A bare file name with no folder part.
     */
    ProjectFormat(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
