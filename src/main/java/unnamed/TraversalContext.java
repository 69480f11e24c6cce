package unnamed;

/** The state that one walk over a tree carries from node to node. */
public class TraversalContext {
}
