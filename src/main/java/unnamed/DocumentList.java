package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of a frame's project (its autoload, import, validation... lists, each a {@link Document3} of an
 * {@link ItemKind}) and the one that is active: the one new records go into and the file lists show.
 */
public class DocumentList {
    private final List<Document3> documents = new ArrayList<>();
    private Document3 active;

    /** The active document, or null while none is. */
    public Document3 getActive() {
        return active;
    }

    /** The first document of the kind among the documents and the documents below them, or null. */
    public Document3 findByKind(ItemKind kind) {
        for (Document3 document : documents) {
            Document3[] found = {null};
            document.visit(d -> {
                if (found[0] == null && d.getKindId() == kind.getId()) {
                    found[0] = d;
                }
            });
            if (found[0] != null) {
                return found[0];
            }
        }
        return null;
    }
}
