/*
 * A FlowLayout whose size reports account for wrapping. It measures how the visible components
 * break into rows at the container's current width. It reports the width of the widest row and the
 * stacked height of all rows, plus insets and gaps. Preferred and minimum sizes share one pass and
 * differ only in which component size they read. Both report a width hgap + 1 narrower when the
 * container sits inside a JScrollPane and is valid.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ScrollFlowLayout extends FlowLayout {

    public ScrollFlowLayout() {
        super();
    }

    public ScrollFlowLayout(int align) {
        super(align);
    }

    public ScrollFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    private Dimension cachedSize;

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return computeLayoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        Dimension d = computeLayoutSize(target, false);
        // The minimum width is hgap + 1 below the measured width, on top of any reduction made for
        // a scroll pane.
        d.width -= (getHgap() + 1);
        return d;
    }

    private Dimension computeLayoutSize(Container target, boolean preferred) {
        int[] flags = Checks.flags();
        // Holds the AWT tree lock so the component list cannot change between the count and the
        // indexed reads.
        synchronized (target.getTreeLock()) {
            int rowWidth = 0, rowHeight = 0;
            int hgap = getHgap();
            int vgap = getVgap();
            int containerWidth = target.getSize().width;
            // A container not yet sized reports width 0; treating that as unlimited puts every
            // visible component in one row.
            if (containerWidth == 0)
                containerWidth = Integer.MAX_VALUE;

            Insets insets = target.getInsets();
            int maxWidth = containerWidth
                    - (insets.left + insets.right + hgap * 2);

            Dimension dim = new Dimension(0, 0);

            int count = target.getComponentCount();
            int i = 0;
            // without flags the first component is laid out before the bound is checked
            boolean checkBound = flags != null;
            while (true) {
                if (checkBound) {
                    if (!(i < count))
                        break;
                    checkBound = false;
                } else {
                    Component m = target.getComponent(i);
                    if (m.isVisible()) {
                        Dimension d = preferred ? m.getPreferredSize()
                                : m.getMinimumSize();
                        // Wraps before adding a component that would overflow, and the gap is not
                        // counted in this test. Example: with maxWidth 100, hgap 5 and widths 40
                        // and 55, 40 + 55 = 95 fits, and the row becomes 100.
                        if (rowWidth + d.width > maxWidth) {
                            accumulateRow(dim, rowWidth, rowHeight);
                            rowWidth = 0;
                            rowHeight = 0;
                        }
                        if (rowWidth != 0) {
                            rowWidth += hgap;
                        }
                        rowWidth += d.width;
                        rowHeight = Math.max(rowHeight, d.height);
                    }
                    i++;
                    checkBound = true;
                }
            }

            accumulateRow(dim, rowWidth, rowHeight);

            // Insets and a gap on each side are added once, around all rows together.
            dim.width += insets.left + insets.right + hgap * 2;
            dim.height += insets.top + insets.bottom + vgap * 2;

            Container scrollPane = SwingUtilities.getAncestorOfClass(
                    JScrollPane.class, target);
            if (scrollPane != null && target.isValid()) {
                dim.width -= (hgap + 1);
            }

            return dim;
        }
    }

    /**
     * Widens to the widest row and stacks rows with vgap between them, but not before the first:
     * rows 20 and 30 high with vgap 5 give 55.
     */
    private void accumulateRow(Dimension dim, int rowWidth, int rowHeight) {
        dim.width = Math.max(dim.width, rowWidth);
        if (dim.height > 0) {
            dim.height += getVgap();
        }
        dim.height += rowHeight;
    }
}
