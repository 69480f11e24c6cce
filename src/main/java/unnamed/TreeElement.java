package unnamed;

/** An object shown as a row of a tree table: it builds its subtree and says which rows it may hold. */
public interface TreeElement {

    /** This element's row (its children added by elements that have some). */
    default SceneNode toElement(boolean toplevel) {
        SceneNode node = new SceneNode();
        node.setOwner(new NodeData(this));
        return node;
    }

    default boolean isContainer() {
        return false;
    }

    default boolean canContain(TreeElement element) {
        return false;
    }

    /** Whether element may be dropped under this one. */
    default boolean accepts(TreeElement element) {
        return isContainer() && canContain(element);
    }
}
