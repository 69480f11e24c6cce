package unnamed;

import java.util.List;

/**
 * The documents of a frame's project: the documents of the frame's entries in the program's shared-file list
 * ({@link FileListPanel}), each listed under an {@link ItemKind} (autoload, imported, subscribed files...).
 */
public class DocumentList {
    private final Options2 frame;

    public DocumentList(Options2 frame) {
        this.frame = frame;
    }

    /** The frame's entries of the shared-file list; none while the program has no such list. */
    private List<FileEntry> entries() {
        AppContext3 context = AppContext3.current();
        FileListPanel files = context == null ? null : context.getFileListPanel();
        // An empty list when there is no context or panel, so callers never get null.
        return files == null ? List.of() : files.filterFiles(frame, true, false);
    }

    /** The frame's active document: a campaign's selected (else opened) library document, else its first entry's; or null. */
    public Document3 getActive() {
        // A campaign always goes by its library, even when that yields null; its shared-file
        // entries are not looked at.
        if (frame instanceof Campaign campaign) {
            return campaign.getLibrary().getSelected(true);
        }
        List<FileEntry> files = entries();
        return files.isEmpty() ? null : files.get(0).getDocument(true);
    }

    /** The document of the frame's first entry of the kind, or null. */
    public Document3 findByKind(ItemKind kind) {
        for (FileEntry entry : entries()) {
            // Entries without a model are skipped; the first match in list order wins.
            if (entry.getModel() != null && entry.getModel().getKind() == kind) {
                return entry.getDocument(true);
            }
        }
        return null;
    }
}
