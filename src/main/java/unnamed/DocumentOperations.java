package unnamed;

import java.util.List;

/**
 * The operations that change what a document holds ({@link Document3#getOperations()}): moving nodes and documents
 * into it, at once or only while the document is still at the revision the caller saw.
 */
public class DocumentOperations {
    private final Document3 target;

    public DocumentOperations(Document3 target) {
        this.target = target;
    }

    /**
     * Moves the nodes and documents into the document when it is still at the given revision; with notify the
     * document is marked changed.
     * @return false when the document changed since that revision (nothing is moved)
     */
    public boolean execute(List<Node7> nodes, List<Document3> documents, int revision, boolean notify) {
        // A stale revision moves nothing, so the caller can look again and retry.
        if (revision != target.getRevision()) {
            return false;
        }
        moveAll(nodes, documents);
        if (notify) {
            target.touch();
        }
        return true;
    }

    /**
     * Moves the nodes and documents out of their documents into this one and marks it changed. A document is not
     * moved into itself or into a document below it.
     */
    public void move(List<Node7> nodes, List<Document3> documents) {
        moveAll(nodes, documents);
        target.touch();
    }

    private void moveAll(List<Node7> nodes, List<Document3> documents) {
        for (Document3 document : documents) {
            // True when the document is the target or one of its ancestors; adding it would make
            // the tree loop. Such documents are skipped silently.
            if (!isAtOrBelow(target, document)) {
                target.addChild(document);
            }
        }
        for (Node7 node : nodes) {
            Document3 old = node.getParent();
            // A node already in the target is not removed, only attached again; a node with no
            // parent is just attached.
            if (old != null && old != target) {
                old.remove(node);
            }
            node.setDocument(target);
            target.attach(node, false);
        }
    }

    private static boolean isAtOrBelow(Document3 document, Document3 ancestor) {
        // Starts at the document itself, so a document counts as at or below itself.
        for (Document3 d = document; d != null; d = d.getParent()) {
            if (d == ancestor) {
                return true;
            }
        }
        return false;
    }
}
