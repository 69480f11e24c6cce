/*
 * Turns three picked points into the orientation of the face through them. It takes the cross
 * product of the edges from the first point to the second and the third, then scales it to unit
 * length. It yields null until all three inputs hold points.
 */
package unnamed;

import java.util.List;

import geom.DoublePoint3;
import geom.FloatVector3;

import org.jogamp.vecmath.Vector3d;

/**
 * Pick tool of a face: three points of the face; its result is the face's unit normal (right-handed order of
 * the points).
 */
public class FaceTool extends ToolbarAction {

    @Override
    protected List<ClassBinding> buildOptions() {
        return List.of(new ClassBinding(ToolInput.class, new Message2("tool.face.first"), "first"),
                new ClassBinding(ToolInput.class, new Message2("tool.face.second"), "second"),
                new ClassBinding(ToolInput.class, new Message2("tool.face.third"), "third"));
    }

    @Override
    public Message2 getIcon() {
        return new LiteralMessage("face");
    }

    @Override
    public String getLabel() {
        return "Face";
    }

    @Override
    public Object fetchValue() {
        if (items.size() < 3) {
            return null;
        }
        DoublePoint3[] points = new DoublePoint3[3];
        for (int i = 0; i < 3; i++) {
            if (!(items.get(i) instanceof ToolInput input) || input.getPoint() == null) {
                return null;
            }
            points[i] = input.getPoint();
        }
        // Example: points (0,0,0), (1,0,0) and (0,1,0) give u=(1,0,0), v=(0,1,0) and normal
        // (0,0,1); swapping the last two points flips it to (0,0,-1).
        Vector3d u = new Vector3d();
        u.sub(points[1], points[0]);
        Vector3d v = new Vector3d();
        v.sub(points[2], points[0]);
        Vector3d normal = new Vector3d();
        normal.cross(u, v);
        // Coincident or collinear points give a zero cross product, which cannot be normalised, so
        // no normal is returned.
        if (normal.lengthSquared() == 0) {
            return null;
        }
        normal.normalize();
        return new FloatVector3(normal);
    }
}
