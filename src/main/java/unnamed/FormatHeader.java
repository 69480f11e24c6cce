package unnamed;

/**
 * A record that heads the records below it in a file's tag tree and names the format of their content: a file
 * segment below it takes its content type from the nearest header above it.
 */
public interface FormatHeader {

    /** The format of the content of the records below this header. */
    AppInfo getAppInfo();
}
