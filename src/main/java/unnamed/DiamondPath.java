/*
 * Builds a closed diamond whose corners touch the midpoints of the edges of the width by height
 * box; width 10 and height 6 give (0,3), (5,0), (10,3), (5,6).
 */
package unnamed;

import java.awt.geom.Path2D;

public class DiamondPath extends Path2D.Double {
    final TimelineBar owner;

    public DiamondPath(TimelineBar owner, double width, double height) {
        super();
        this.owner = owner;
        moveTo(0, height / 2);
        lineTo(width / 2, 0);
        lineTo(width, height / 2);
        lineTo(width / 2, height);
        closePath();
    }
}
