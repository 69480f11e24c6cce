package unnamed;

/**
 * The user details a licence carries.
 */
public enum UserInfoField {
    /**
     * Only these three details make up a licence's user information.
     */
    USER_NAME,
    USER_MAIL,
    USER_COMPANY
}
