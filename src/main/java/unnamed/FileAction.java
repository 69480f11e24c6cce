package unnamed;

/** What the user does with a shared file in the file list. */
public enum FileAction { UNKNOWN, SUBSCRIBE, UPDATE, IGNORE }
