package unnamed;

import javax.swing.JComponent;

/**
 * Row of the renderer settings page ({@link GraphViewSettings}) that shows the page's own picture label
 * (the render histogram), which the page refreshes.
 */
public class SettingItem extends ButtonItem {
    private final GraphViewSettings page;

    public SettingItem(GraphViewSettings page, Message2 label, PropertyKey key, EvalContext owner) {
        super(label, key, owner);
        this.page = page;
    }

    @Override
    public ComponentBinding<?> build() {
        // There is nothing to edit; the row only shows the page's label.
        return new EmptyEditor(this);
    }

    @Override
    public JComponent getComponent() {
        // The page's own label is returned, so the page's refreshes show in this row.
        return page.label;
    }
}
