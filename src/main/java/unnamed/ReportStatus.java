package unnamed;

/**
 * The state of a problem report, written into the report by its code.
 */
public enum ReportStatus {
    /**
     * The code, not the ordinal, is written into the report, so the codes must stay as they are.
     */
    UNDEFINED(0),
    SENT(1),
    FAILED(2);

    private final int code;

    ReportStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
