/*
 * Holds six operation tallies, zeroed by the constructor, beside timeline layout metrics in pixels
 * and the controller it was created for.
 */
package unnamed;

public class Counters {

    public int total;
    public int created;
    public int updated;
    public int deleted;
    public int skipped;
    public int failed;

    /** Row metrics of the timeline, in pixels. */
    public int rowHeight = 20;
    public int lineHeight = 20;
    public int lineDistance = 24;
    public int lineWidth = 1;
    public int startX = 150;
    public int iconSize = 16;
    public int indent = 10;

    final ActivityTreeController controller;

    /**
     * Int fields start at zero anyway; the resets make the starting tallies explicit.
     */
    public Counters(ActivityTreeController _controller) {
        controller = _controller;
        total = 0;
        created = 0;
        updated = 0;
        deleted = 0;
        skipped = 0;
        failed = 0; 
    }
}
