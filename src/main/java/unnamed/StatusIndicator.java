/*
 * Draws a small coloured status square in place of its icon when active. The square has either a
 * black frame or a light-grey edge, plus an inner light-grey and white mark when highlighted. When
 * inactive, only normal JLabel painting runs. The setters only store state and do not repaint.
 * owner keeps the TreeNodeRenderer passed in and is not read here.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

class StatusIndicator extends JLabel {
    private Color fillColor = Color.GRAY;
    private int width = 14,
            height = 14,
            x = 0,
            y = 0;
    private boolean active = false;
    private boolean bordered = false;
    private boolean highlighted = false;
    final TreeNodeRenderer owner;

    public StatusIndicator(TreeNodeRenderer owner, ImageIcon icon) {
        super(icon);
        this.owner = owner;
    }

    @Override
    public void paint(Graphics g) {
        // A non-null pool makes the light-grey body paint even when bordered, and lets the icon
        // paint over the square.
        final String[] pool = DraggableTreeTable.getStringPool();

        if (active) {
            if (bordered) {
                g.setColor(Color.BLACK);
                g.fillRect(x, y, (width + x + 1), (height + 1));
                g.setColor(fillColor);
                g.fillRect(x + 2, y + 2, (width + x - 3), (height - 3));
            }
            if (!bordered || pool != null) {
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(x + 1, y, (width + x - 1), height);
                g.setColor(fillColor);
                g.fillRect(x + 2, y + 1, (width + x - 3), (height - 2));
            }
            if (!highlighted) return;
            // The inset is a quarter of the size plus one. For example, a size of 14 gives 4, so
            // the mark starts 4 px in.
            int xInc = (width / 4) + 1;
            int yInc = (height / 4) + 1;
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(x + xInc, y + yInc, (width + x - 2 * xInc), (height - 2 * yInc));
            g.setColor(Color.WHITE);
            g.fillRect(x + xInc + 1, y + yInc + 1, (width + x - (2 * xInc + 1)), (height - (2 * yInc + 1)));
            if (pool == null) return;
        }
        super.paint(g);
    }

    public void setBordered(boolean bBorder) {
        bordered = bBorder;
    }

    public void setActive(boolean bActive) {
        active = bActive;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public void setHighlighted(boolean bHighlighted) {
        highlighted = bHighlighted;
    }
}
