package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** A {@link RenderTask} over both variants that also writes each view's coverage image into a preview folder. */
class PreviewTask extends RenderTask {

    private Path folder;

    PreviewTask(ProgressPanel panel, Archive archive) {
        super(panel, archive, true, true);
    }

    @Override
    Path outputDir() {
        // The folder is made once and reused. If making it fails, the error is logged, null is
        // returned, and the next call tries again.
        if (folder == null) {
            try {
                folder = Files.createTempDirectory("preview");
            } catch (IOException e) {
                Log.LOGGER.error(Log.stackTrace(e));
            }
        }
        return folder;
    }
}
