/*
 * Check-box menu item whose preferred size is clamped into the range set by its minimum and
 * maximum sizes.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * Custom JCheckBoxMenuItem whose preferred size is kept between its minimum and maximum sizes.
 */
public class SizeLimitedCheckBoxMenuItem extends JCheckBoxMenuItem {
    private static final long serialVersionUID = 1L;
    public SizeLimitedCheckBoxMenuItem(String text, Icon icon) {
        super(text, icon);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension pl = super.getPreferredSize();
        Dimension max = this.getMaximumSize();
        Dimension min = this.getMinimumSize();
        // Each axis is first raised to the minimum and then capped at the maximum, so the maximum
        // wins when the minimum exceeds it; for example, width 50 with min 80 and max 70 gives 70.
        pl.width = Math.min(Math.max(pl.width, min.width), max.width);
        pl.height = Math.min(Math.max(pl.height, min.height), max.height);
        return pl;
    }
}
