package unnamed;

import javax.swing.JDialog;

/**
 * The offline activation report of a hosted (Cryptlex) licence: the report of {@link ReportDialog}, with the
 * activation (or deactivation) request the licence server needs.
 */
public class CryptlexActivationDialog extends ReportDialog {
    private static final long serialVersionUID = 1L;

    public CryptlexActivationDialog(JDialog parent, boolean valid, String activeString, String message,
                                    LicenseManager3 licenseManager) {
        super(parent, valid, activeString, message, licenseManager);
    }

    @Override
    protected String buildReport(boolean valid, String activeString, LicenseManager3 licenseManager) {
        // The licence manager's request string for this validity follows the base report, so the
        // user can send both together.
        return super.buildReport(valid, activeString, licenseManager) + licenseManager.getRequestString(valid);
    }
}
