package unnamed;

/**
 * Something a pick tool ({@link ToolbarAction}) can take as one of its inputs: a node, a hit in the 3D view,
 * a picked point. Each step of a tool names the entity classes it accepts ({@link ClassBinding}).
 */
public interface Entity {
}
