// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

// A B-rep shape and its sub-shapes.
public class ModelData_Shape
{
    private final ModelData_ShapeType type;
    protected final List<ModelData_Shape> children = new ArrayList<>();

    public ModelData_Shape(ModelData_ShapeType type)
    {
        this.type = type;
    }

    public ModelData_ShapeType Type() { return type; }

    // Walks the sub-shapes of a kind, depth first.
    public static class Iterator
    {
        private final List<ModelData_Shape> found = new ArrayList<>();
        private int next;

        public Iterator(ModelData_Shape shape, ModelData_ShapeType type)
        {
            collect(shape, type);
        }

        private void collect(ModelData_Shape shape, ModelData_ShapeType type)
        {
            for (ModelData_Shape child : shape.children) {
                if (child.Type() == type)
                    found.add(child);
                collect(child, type);
            }
        }

        public boolean HasNext() { return next < found.size(); }

        public ModelData_Shape Next() { return found.get(next++); }
    }
}
