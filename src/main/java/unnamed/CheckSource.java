package unnamed;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;

/** Where the running program was loaded from: the real path of its code (a jar or a class folder). */
public class CheckSource {

    /** The real path of the program's code, as the web page is told it. */
    public static String getSource() throws IOException {
        try {
            // toURI decodes escapes such as %20 before the path is made; toRealPath resolves links
            // and throws IOException when the location is gone.
            return Path.of(CheckSource.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toRealPath()
                    .toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
