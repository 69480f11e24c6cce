package unnamed;

/**
 * Looks up a value of an item of the node tree ({@link TreeNode6#getItemValue}) by the name of its field.
 */
public final class ItemValues {

    private ItemValues() {
    }

    /**
     * @param key  the name of the value: one of the item's fields (name, author, type, sourcePath, summary, version,
     *             targetPath, notes, modified, startPos, endPos, startSize, endSize)
     * @param item the item
     * @return the value, or null when the item has no value of that name
     */
    public static Object get(String key, AngleFileUpdater item) {
        // Guarded here because a switch on a null string throws NullPointerException.
        if (key == null || item == null) {
            return null;
        }
        // Names match exactly, case included. An unknown name gives null, the same as a field that
        // holds null.
        return switch (key) {
            case "name" -> item.name;
            case "author" -> item.author;
            case "type" -> item.type;
            case "sourcePath" -> item.sourcePath;
            case "summary" -> item.summary;
            case "version" -> item.version;
            case "targetPath" -> item.targetPath;
            case "notes" -> item.notes;
            case "modified" -> item.modified;
            case "startPos" -> item.startPos;
            case "endPos" -> item.endPos;
            case "startSize" -> item.startSize;
            case "endSize" -> item.endSize;
            default -> null;
        };
    }
}
