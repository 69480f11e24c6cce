package unnamed;

/**
 * The custom features of a project licence file, read by their names: the project the licence is tied to,
 * the licence code, the domain (host name), the hardware id of the machine, and the key text.
 */
public enum LicenseField {
    /**
     * The constant names are the feature names read from the file, so renaming one changes what is
     * read.
     */
    PROJECTID,
    LICCODE,
    LICDNS,
    LICHWID,
    KEYSTRING
}
