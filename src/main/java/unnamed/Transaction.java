package unnamed;

import geometry.Surface;

/**
 * One entry of an account's history: an id and a name, the transform (surface matrix) it applies, when it was
 * entered, whether it recurs, and the time span it covers (start and end, milliseconds since the epoch).
 */
public class Transaction {

    /**
     * All fields are final and set once. The surface is kept as given, not copied.
     */
    private final String id;
    private final String name;
    private final Surface surface;
    private final long created;
    private final boolean recurring;
    private final long start;
    private final long end;

    public Transaction(String id, String name, Surface surface, long created, boolean recurring, long start, long end) {
        this.id = id;
        this.name = name;
        this.surface = surface;
        this.created = created;
        this.recurring = recurring;
        this.start = start;
        this.end = end;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Surface getSurface() {
        return surface;
    }

    public long getCreated() {
        return created;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /** The span the entry covers, in milliseconds (never negative). */
    public long getDuration() {
        // An end before the start gives 0. A start of 1000 and an end of 4000 give 3000.
        return Math.max(0, end - start);
    }
}
