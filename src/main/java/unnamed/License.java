package unnamed;

/**
 * The licence the program runs under, as the project dialog shows it: the edition of the licence session.
 */
public class License {
    private final LicenseManager3 session;

    public License(LicenseManager3 session) {
        this.session = session;
    }

    public LicenseEdition getEdition() {
        LicenseEdition edition = session.getEdition();
        // A session without an edition reads as UNDEFINED, so callers never get null here.
        return edition == null ? LicenseEdition.UNDEFINED : edition;
    }
}
