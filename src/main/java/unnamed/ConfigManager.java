package unnamed;

import geom.Matrix4;

/** Applies the matrices a timeline computes ({@link SceneNode4}) to what it animates: scene items and whole documents. */
final class ConfigManager {

    /**
     * Only static helpers; this class is never instantiated.
     */
    private ConfigManager() {
    }

    /** Moves the item to the matrix, starting from its current state; notify tells its listeners. */
    static void applyItemMatrix(SceneItem item, Matrix4 matrix, boolean notify) {
        // notify is handed on as the last argument; the other arguments are fixed.
        item.applyMatrix(matrix, null, false, notify);
    }

    /** Places the document (with all its items) by the transform; notify marks it changed. */
    static void applyDocumentMatrix(Document3 document, Matrix4 transform, boolean notify) {
        document.setPlacement(transform, notify);
    }
}
