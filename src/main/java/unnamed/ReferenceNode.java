package unnamed;

/**
 * A group that holds no model of its own: it shows what the source its key names holds (a link to a track of the
 * session), placed by its own transform. {@link NodeFactory#createReference} makes the one that goes into the scene.
 */
public class ReferenceNode extends GroupNode {

    /**
     * @param name the name the reference is shown and saved under
     * @param sourceKey the key of the source it links to
     */
    public ReferenceNode(String name, String sourceKey) {
        super(name, sourceKey, null);
    }
}
