package unnamed;

/**
 * The program a licence is issued for: the desktop application, a project file, or the administration tool.
 */
public enum Product {
    MYSURVEYAPPLICATION,
    MYSURVEYPROJECT,
    MYSURVEYADMIN;

    /** The base name of the licence files of the product. */
    public String getBaseName() {
        // MYSURVEYAPPLICATION gives mysurveyapplication, and ROOT keeps the result the same in
        // every locale.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
