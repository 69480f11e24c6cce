package unnamed;

import java.util.List;

/**
 * The tool that picks one point in a panorama (POV) view; the picked point is handed to the result
 * function that the session gives when it starts the tool.
 */
public class Operation extends ToolbarAction {

    @Override
    protected List<ClassBinding> buildOptions() {
        // The tool's only option: one Entity, shown as "Point" and keyed "point".
        return List.of(new ClassBinding(Entity.class, new LiteralMessage("Point"), "point"));
    }

    @Override
    public Message2 getIcon() {
        return new LiteralMessage("pov");
    }

    @Override
    public String getLabel() {
        return "POV";
    }

    /** The picked point, or null while none is picked. */
    @Override
    public Object fetchValue() {
        // Only the first item is the result; further items are not read.
        return items.isEmpty() ? null : items.get(0);
    }
}
