/*
 * Builds a plain-text report on the current project, build, runtime and report status, then asks
 * the desktop to browse a URI formed from a recipient, a subject and that body. sendReport gathers
 * the data from the Project service, BuildInfo, the injected AppContext and the shared static
 * status, then hands it to openBrowser. openBrowser URL-encodes the subject and body through
 * encode and puts all three into a template from the string table. That table, the home URL and
 * the status are set once by the static initializer, before any method can run.
 */
package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class BrowserReporter {
    
    /**
     * Only sendReport reads this, to add the runtime description; the constructor sets it.
     */
    private AppContext config = null;
    private static String cachedText;
    private static String cachedLabel;
    /**
     * Shared by all instances; the static initializer sets it to UNDEFINED, and sendReport writes
     * its code into the report.
     */
    private static ReportStatus status;
    public static final String homeUrl;
    public Settings3 tracker;
    /**
     * Every message, subject and URI template here is read by fixed index, so the table must keep
     * its order and its 25 slots.
     */
    private static final String[] strings;
    
    public static ReportStatus getStatus() {
        return status;
    }
    
    public BrowserReporter(AppContext config) {
        this.config = config;
        tracker = new Settings3();
    }
    
    /**
     * Returns false on null; otherwise true if the options are enabled or if Context3.find with
     * false gives a non-null result.
     */
    public static boolean isAvailable(Options2 o) {
        if (o==null) return false;
        if (o.isEnabled()) return true;
        if (Context3.find(o, false) != null) return true;
        return false;
    }

    /**
     * Concatenates the body one labelled line at a time, taking the recipient from
     * project.getFolder() and the fixed subject from the table.
     */
    private boolean sendReport() {
        Project project = AppContext4.getInstance().getService(Project.class);
        String email = project.getFolder();
        String subject = strings[3];
        try {
            String body = "";
            body += strings[18] + project.getTitle() + strings[6] + "\n";
            body += strings[15] + BuildInfo.getVersionText() + strings[0] + BuildInfo.getBuildDate() + "\n";
            body += "\n";
            body += strings[5] + strings[10] + project.getAuthor() + "\n";
            body += strings[19] + project.getSummary(true) + "\n";
            body += strings[21] + project.getCreated() + "\n";
            body += strings[11] + project.getOwner() + "\n";            
            body += strings[2] + project.getLocation() + "\n";
            body += strings[13] + project.getCount() + "\n";
            body += strings[16] + project.getTitle() + strings[14] +
                                    String.valueOf(project.DEFAULT_DIR()) + "\n";
            body += strings[4] + project.getDescription() + 
                                    strings[17] + project.getSource() + "\n";
            
            body += strings[24] + config.describeRuntime() + "\n";            
            body += strings[20] + status.getCode() + "\n";
            body += strings[9] + "\n";
            body += strings[23] + "\n";
            openBrowser(email, subject, body);
            // The result is true once openBrowser returns without throwing, whichever boolean it
            // returns.
            return true;
        } catch (Exception e) {
            Log.logger.error(strings[8] + e.getMessage());
        }
        return false;
    }
    
    /**
     * Returns false without trying if the desktop or its BROWSE action is unsupported; an invalid
     * formatted URI throws URISyntaxException to the caller.
     */
    public static boolean openBrowser(String email, String subject, String body) throws IOException, URISyntaxException {
        String path = String.format(strings[12], 
                            new Object[] {email, encode(subject), encode(body) });
        Desktop desktop = null;
        if (Desktop.isDesktopSupported()) desktop = Desktop.getDesktop();
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(path));
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Encodes with the charset named in the table; UnsupportedEncodingException is rethrown
     * unchecked, so callers only see a RuntimeException.
     */
    private static final String encode(String text) {
        try {
            return URLEncoder.encode(text, strings[1]).replace("", strings[7]);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    
    static {
        // Decodes the string table from two packed blocks of length-prefixed chunks
        String[] decoded = new String[25];
        // Reads each chunk, XORs it back into text, and interns it into the next slot of decoded;
        // count is that slot.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 4;
        int position = -1;
        int key = 33;
        boolean lastBlock = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 15;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                // Each char is XORed with key ^ mask, and the mask cycles through seven values by
                // position; for the first char of the first block this is 33 ^ 81 = 112.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The char after a chunk holds the next chunk's length, so position moves past the
            // chunk and then past that length char.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block starts over with its own first length (17) and key (64), and ends
            // the loop once it runs out.
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 17;
            position = -1;
            key = 64;
        }
        strings = decoded;
        homeUrl = strings[22];
        cachedText = "";
        cachedLabel = "";
        status = ReportStatus.UNDEFINED;
    }
}
