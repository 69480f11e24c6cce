/*
 * Holds a name and a transform, with point and index lists that every constructor starts out
 * empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Transform and its corresponding set of points.
 */
public class SourceEntry {
    public String name;
    public Transform transform;
    public List<PointState> points;
    public List<Integer> pointIndices;

    public SourceEntry() {
        super();
        this.points = new ArrayList<>();
        this.pointIndices = new ArrayList<>();
    }

    public SourceEntry(String name, Transform transform) {
        // Chaining to the no-argument constructor creates both lists first, so they are never null
        // after construction.
        this();
        this.name = name;
        this.transform = transform;
    }
}
