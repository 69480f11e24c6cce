package unnamed;

import java.util.Calendar;

/** The time range of an item before or after it was moved. */
public class ItemRange {
    /**
     * Held as given, not copied: the caller's later changes show here.
     */
    private final Calendar start;
    private final Calendar end;

    public ItemRange(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }
}
