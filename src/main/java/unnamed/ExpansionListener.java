package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/** Repaints a tree table when a row is expanded or collapsed, so that its icons and widths follow. */
public class ExpansionListener implements TreeExpansionListener {
    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        // Only AWT components can be repainted; any other event source is ignored, here and on
        // collapse.
        if (event.getSource() instanceof java.awt.Component c) {
            c.repaint();
        }
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        if (event.getSource() instanceof java.awt.Component c) {
            c.repaint();
        }
    }
}
