package unnamed;

/** Where the user's own data file is: a path kept in the render settings file ("" until one is chosen). */
public final class UserDataFile {
    /**
     * Public and mutable, so the last writer wins. The empty string means none has been chosen.
     */
    public static String path = "";

    private UserDataFile() {
    }
}
