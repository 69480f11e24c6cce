/*
 * Turns a drag position into scroll requests. getAutoscrollInsets reports the hot zones as
 * distances from the component's own edges, so they follow the visible area as it scrolls.
 * autoscroll moves one inset step toward any edge the cursor is near.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/** Scrolls a component while a drag hovers within the insets of its visible edge. */
public class AutoscrollSupport {
    private final JComponent component;
    private final Insets insets;

    public AutoscrollSupport(JComponent component, Insets insets) {
        this.component = component;
        this.insets = insets;
    }

    public Insets getAutoscrollInsets() {
        Rectangle visible = component.getVisibleRect();
        int width = component.getWidth();
        int height = component.getHeight();
        // Each side is measured from the component's edge, not the view. Example: height 1000,
        // visible y 200 and height 300, bottom inset 20 gives bottom = 1000 - 200 - 300 + 20 =
        // 520.
        return new Insets(visible.y + insets.top, visible.x + insets.left,
                height - visible.y - visible.height + insets.bottom,
                width - visible.x - visible.width + insets.right);
    }

    /** Brings the area around cursor (in the component's coordinates) into view. */
    public void autoscroll(Point cursor) {
        Rectangle visible = component.getVisibleRect();
        int dy = 0;
        int dx = 0;
        if (cursor.y < visible.y + insets.top) {
            dy = -insets.top;
        } else if (cursor.y > visible.y + visible.height - insets.bottom) {
            dy = insets.bottom;
        }
        if (cursor.x < visible.x + insets.left) {
            dx = -insets.left;
        } else if (cursor.x > visible.x + visible.width - insets.right) {
            dx = insets.right;
        }
        // Example: cursor.y 205, visible.y 200, top inset 20 gives dy -20, so the one-pixel target
        // at y 185 scrolls the view up.
        component.scrollRectToVisible(new Rectangle(cursor.x + dx, cursor.y + dy, 1, 1));
    }
}
