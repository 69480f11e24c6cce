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
