package unnamed;

import java.awt.Graphics2D;
import java.util.Calendar;

import geom.Point3;

/** A keyed time range of a shape's animation, shown in the intervals tab and painted on the timeline. */
public interface KeyRange {

    /**
     * The start and end times bound the range both on the timeline and in the intervals tab.
     */
    Calendar getStartTime();

    Calendar getEndTime();

    /** Marks that this range overlaps another one. */
    void setFlipped(boolean flipped);

    String getSourceName();

    /** The range of the shape that owns this one. */
    KeyRange getShape();

    boolean paintKeyRange(boolean selected, Point3 point, Graphics2D g, Interval interval, PaintState state,
            Calendar date, Schedule schedule, int debugLimit, Calendar start, Calendar end);
}
