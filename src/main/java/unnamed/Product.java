package unnamed;

/**
 * The program a licence is issued for: the desktop application, a project file, or the administration tool.
 */
public enum Product {
    MYSURVEYAPPLICATION,
    MYSURVEYPROJECT,
    MYSURVEYADMIN
}
