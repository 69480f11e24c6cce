package unnamed;

import javax.swing.Icon;

/** A named item, with name, title and description. Is a tree element. */
public interface NamedItem extends TreeElement {

    default AppContext3 getDefaultSettings() {
        return AppContext3.getInstance();
    }

    /** Add a listener to be used by the object. */
    <L extends StateListener> void addListener(L listener);

    String getName();

    String getTitle();

    String getDescription();

    /** This item's subtree: the rows its tree table shows. */
    SceneNode getSelection(boolean toplevel);

    /** The subtree chain of {@link TreeElement} ends in this item's own name of the method. */
    @Override
    default SceneNode toElement(boolean toplevel) {
        return getSelection(toplevel);
    }

    /** The icon to associate with this class of named item. */
    default Icon getIcon() {
        return null;
    }

    @Override
    default boolean isContainer() {
        return false;
    }

    @Override
    default boolean canContain(TreeElement eu) {
        return false;
    }
}
