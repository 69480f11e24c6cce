package unnamed;

/**
 * Where a value of a hosted licence is kept: in the licence itself, in the activation of this machine,
 * or in the user's details.
 */
public enum CryptlexParams {
    /**
     * Selects the store getValue reads; this client answers empty for all.
     */
    LICENSE_METADATA,
    ACTIVATION_METADATA,
    USER_DATA
}
