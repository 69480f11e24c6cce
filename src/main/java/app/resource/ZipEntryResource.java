/*
 * Models a file resource for an entry inside a zip archive: the archive loader doubles as the
 * locator, existence is checked by looking the entry up in the archive, and content comes through
 * a FilteredSource.
 */
package app.resource;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import annotations.NotNull;
import unnamed.ZipUtils;

class ZipEntryResource extends FileResource {

    public final ZipEntryLoader zipSource;

    protected ZipEntryResource(@NotNull Path path, @NotNull ZipEntryLoader zipSource, @NotNull LoadContext context) {
        // The path serves as both the resource path and the location key.
        super(path, zipSource, path, context);

        this.zipSource = zipSource;
    }

    @Override
    public SourceType getType() {
        return SourceType.ZIP_STREAM;
    }

    @Override
    protected synchronized ContentSource createEntry() throws IOException {
        return new FilteredSource(this);
    }

    @Override
    public boolean checkExists(final boolean refresh) {
        // Opens the archive on every call regardless of refresh, and closes it before returning.
        try (ZipFile zipFile = zipSource.openZip()) {
            ZipEntry zipEntry = ZipUtils.getZipEntry(path, zipFile);
            return zipEntry != null;
        } catch (IOException e) {
            // an unreadable archive counts as missing
        }
        return false;
    }

}
