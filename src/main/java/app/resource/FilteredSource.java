/*
 * Exposes one zip entry as content: metadata comes from the entry's file info, and each
 * openContent call opens a fresh stream for the entry's path wrapped in an OutputLayout filter.
 */
package app.resource;

import java.io.FilterInputStream;
import java.io.IOException;

import unnamed.AppInfo;

final class FilteredSource implements ContentSource {

    final ZipEntryResource source;

    FilteredSource(final ZipEntryResource source) {
        this.source = source;
    }

    @Override
    public AppInfo getMeta() {
        return source.getFileInfo();
    }

    @Override
    public FilterInputStream openContent() throws IOException {
        return new OutputLayout(source.path, source.zipSource.openStream(source.path));
    }

}
