package unnamed;

/** An object shown as a row of a tree table: it builds its subtree and says which rows it may hold. */
public interface TreeElement {

    /**
     * This element's subtree. Elements name the method in several ways; each name
     * falls through to the next, so that callers reach whichever one an element overrides.
     */
    default SceneNode buildTree(boolean toplevel) {
        // Each name calls the next, down to toElement; an element that overrides one name is
        // reached through all the names before it. An override that calls an earlier name loops
        // forever.
        return exportTree(toplevel);
    }

    default SceneNode exportTree(boolean toplevel) {
        return serialize(toplevel);
    }

    default SceneNode serialize(boolean toplevel) {
        return collectTree(toplevel);
    }

    default SceneNode collectTree(boolean toplevel) {
        return toSnapshot(toplevel);
    }

    default SceneNode toSnapshot(boolean toplevel) {
        return toEntries(toplevel);
    }

    default SceneNode toEntries(boolean toplevel) {
        return toElement(toplevel);
    }

    /** This element's row (its children added by elements that have some). */
    default SceneNode toElement(boolean toplevel) {
        // The toplevel flag is not used here; the row holds only this element.
        SceneNode node = new SceneNode();
        node.setOwner(new NodeData(this));
        return node;
    }

    /** @return whether the file this element stands for exists (elements without a file: false) */
    default boolean fileExists() {
        return false;
    }

    default boolean isContainer() {
        return false;
    }

    default boolean canContain(TreeElement element) {
        return false;
    }

    /** Whether element may be dropped under this one. */
    default boolean accepts(TreeElement element) {
        return isCompatibleWith(element);
    }

    default boolean isCompatibleWith(TreeElement element) {
        return isCompatible(element);
    }

    default boolean isCompatible(TreeElement element) {
        // Both must agree: an element that is no container accepts nothing, whatever canContain
        // says.
        return isContainer() && canContain(element);
    }
}
