package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

/**
 * Something that offers menu entries for a (context or pop-up) menu ({@link MenuContext} asks
 * {@link #entriesFor}).
 * <p>
 * Implementations name the method in several ways; each name falls
 * through to the next, so that {@link #entriesFor} reaches whichever one an implementation overrides.
 */
public interface ActionHandler {

    /**
     * @param context the menu being built
     * @return the entries this handler offers, in order
     */
    default Collection<MenuEntry> entriesFor(MenuContext context) {
        // The chain runs entriesFor, getItems, getMenuItems, createMenuItems, buildMenu,
        // getMenuEntries, getChildrenFor. Overriding any one serves every name above it.
        // Overriding none gives an empty menu.
        return getItems(context);
    }

    default Collection<MenuEntry> getItems(MenuContext context) {
        return getMenuItems(context);
    }

    default List<MenuEntry> getMenuItems(MenuContext context) {
        return createMenuItems(context);
    }

    default List<MenuEntry> createMenuItems(MenuContext context) {
        return buildMenu(context);
    }

    default List<MenuEntry> buildMenu(MenuContext context) {
        return getMenuEntries(context);
    }

    default List<MenuEntry> getMenuEntries(MenuContext context) {
        return getChildrenFor(context);
    }

    default ArrayList<MenuEntry> getChildrenFor(MenuContext context) {
        // A new list on each call, so callers may change it.
        return new ArrayList<>();
    }

    /** The entries this handler offers, as a list of their own (a menu built for the context). */
    default List<MenuEntry> createMenu(MenuContext context) {
        // Copied, so a caller can edit the menu without touching the handler's own collection.
        return new ArrayList<>(entriesFor(context));
    }

    /**
     * Runs the first enabled entry (the default action, on a double click).
     * @param context the menu context
     */
    default void activate(MenuContext context) {
        // Null and disabled entries are skipped. With no enabled entry, nothing runs.
        for (MenuEntry entry : entriesFor(context)) {
            if (entry != null && entry.isEnabled()) {
                entry.getAction().run();
                return;
            }
        }
    }

    /**
     * The document that holds the handler's element (the group it is selected with, see {@link SelectionResolver}):
     * a scene element's parent document; null for a handler that lies in none.
     */
    default Document3 getHoldingDocument() {
        // Only an Archive element whose parent is a Document3 counts; anything else yields null.
        return this instanceof Archive element && element.getParent() instanceof Document3 document ? document : null;
    }

    /** Whether the handler's element lies in a document ({@link #getHoldingDocument()}). */
    default boolean isHeld() {
        return getHoldingDocument() != null;
    }

    /** Shows this handler's entries as a pop-up menu where the mouse event happened. */
    default void showPopup(MouseEvent event) {
        new MenuContext(this, event).show();
    }

    /** @return a handler that offers the given entries */
    static ActionHandler create(List<? extends MenuEntry> entries) {
        // Copied once, so later changes to the caller's list do not show.
        List<MenuEntry> fixed = new ArrayList<>(entries);
        return new ActionHandler() {
            @Override
            public Collection<MenuEntry> entriesFor(MenuContext context) {
                // A fresh copy on each call keeps menu edits from reaching the fixed list.
                return new ArrayList<>(fixed);
            }
        };
    }

    /** @see #create(List) */
    static ActionHandler createActions(List<? extends MenuEntry> entries) {
        return create(entries);
    }

    /** @return a handler that offers the given Swing menu items (choosing an entry clicks its item) */
    static ActionHandler createMenu(List<JMenuItem> items) {
        List<MenuEntry> entries = new ArrayList<>();
        for (JMenuItem item : items) {
            // An item with no text gets an empty label.
            entries.add(new ItemWrapper(new LiteralMessage(item.getText() == null ? "" : item.getText())) {
                @Override
                public Runnable getAction() {
                    // Clicking the Swing item fires its own listeners.
                    return item::doClick;
                }
            }.withIcon(item.getIcon()).withEnabled(item.isEnabled()));
        }
        return create(entries);
    }
}
