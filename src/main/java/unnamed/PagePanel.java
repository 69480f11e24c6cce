package unnamed;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * The side panel of the main window: the page of what the session selects ({@link Session#setPanel}), shown as the
 * editor {@link EditorFactory} makes for it (the {@link ItemSource} registered for the page's class, else a sheet of
 * its properties).
 */
public class PagePanel extends BasePanel {

    private static final long serialVersionUID = 1L;

    public PagePanel(AppContext3 owner) {
        super(owner);
        setLayout(new BorderLayout());
        registerFactory(Document3.class, new SharingActionProvider()); // a document's page: its options and actions
    }

    /** Shows the editor of the current page in place of the one shown, or nothing without a page. */
    @Override
    public void refresh() {
        dirty = false;
        // The old editor goes even when no new one is made, so a missing page leaves the panel
        // empty.
        removeAll();
        JComponent editor = EditorFactory.createEditor(currentPage);
        if (editor != null) {
            add(editor, BorderLayout.NORTH);
        }
        // Children were removed and added, so the panel needs a new layout and a repaint.
        revalidate();
        repaint();
    }
}
