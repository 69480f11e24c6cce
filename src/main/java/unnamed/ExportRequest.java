/*
 * Carries the inputs of one export: a document view, an item list, options and an enabled flag,
 * plus an optional anchor point and optional fallback options, with an output path and HTML text
 * set afterwards.
 */
package unnamed;

import annotations.Nullable;

import geom.DoublePoint3;

import java.nio.file.Path;

public class ExportRequest {

    public DocumentView source;
    public ItemList2 settings;
    public Options2 context;
    public boolean enabled;
    @Nullable
    public DoublePoint3 anchor;
    @Nullable
    public Options2 fallbackContext;
    /**
     * The constructor sets neither filePath nor html, so both stay null until a caller assigns
     * them.
     */
    public Path filePath;
    public String html;

    public ExportRequest(DocumentView source, ItemList2 settings, Options2 context, boolean enabled, @Nullable DoublePoint3 anchor, @Nullable Options2 fallbackContext) {
        this.source = source;
        this.settings = settings;
        this.context = context;
        this.enabled = enabled;
        this.anchor = anchor;
        this.fallbackContext = fallbackContext;
    }
}
