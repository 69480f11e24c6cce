package unnamed;

import java.util.List;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** Pick tool of a direction: a start point and an end point; its result is the vector from start to end. */
public class PointTool extends ToolbarAction {

    @Override
    protected List<ClassBinding> buildOptions() {
        return List.of(new ClassBinding(ToolInput.class, new Message2("tool.point.start"), "start"),
                new ClassBinding(ToolInput.class, new Message2("tool.point.end"), "end"));
    }

    @Override
    public Message2 getIcon() {
        return new LiteralMessage("direction");
    }

    @Override
    public String getLabel() {
        return "Direction";
    }

    /**
     * @param index 0 for the start point, 1 for the end point
     * @return the picked point, null while it is not picked
     */
    public DoublePoint3 getPoint(int index) {
        // Out-of-range indexes and items that are not a ToolInput read as not picked.
        return index >= 0 && index < items.size() && items.get(index) instanceof ToolInput input
                ? input.getPoint() : null;
    }

    @Override
    public Object fetchValue() {
        DoublePoint3 start = getPoint(0);
        DoublePoint3 end = getPoint(1);
        // No vector until both points are picked.
        if (start == null || end == null) {
            return null;
        }
        DoubleVector3 direction = new DoubleVector3();
        // End minus start: start (1,0,0) and end (4,2,0) give (3,2,0).
        direction.sub(end, start);
        return direction;
    }
}
