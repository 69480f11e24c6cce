package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Makes the group nodes that go into the scene ({@link SceneEditor#attachNode}): a reference or a group built from a
 * model file, each bound to the row of the source it shows.
 */
public final class NodeFactory {

    private NodeFactory() {
    }

    /** A copy of the reference (name, source, place and state), bound to the source's row, in the mode. */
    public static ReferenceNode createReference(ReferenceNode reference, NodeData data, int mode) {
        ReferenceNode made = new ReferenceNode(reference.getName(), reference.getSourceKey());
        made.copyPlacement(reference);
        made.bind(data, mode);
        return made;
    }

    /**
     * A group over the model file, named after it, bound to the source's row (its key: the name of the source's
     * track). A loader, when given, reads the file first (center: its points are moved around their middle); a file
     * it cannot read is logged. Whether the group is enabled is not kept: nothing reads it.
     */
    public static GroupNode createFromModel(File model, NodeData data, boolean center, int mode, boolean enabled,
            AbstractSceneLoader loader) {
        // Null when there is no data or its value is not a BaseNode; the group is then named only
        // after the model.
        String sourceKey = data != null && data.getValue() instanceof BaseNode source ? source.getName() : null;
        // With neither a model nor a BaseNode source, the group's name is null.
        GroupNode group = new GroupNode(model != null ? model.getName() : sourceKey, sourceKey, model);
        group.bind(data, mode);
        if (loader != null && model != null) {
            try {
                loader.reset();
                // Absolute first, so a bare file name still has a parent directory.
                loader.sourceDirectory = model.getAbsoluteFile().getParentFile();
                loader.prepareParsing();
                loader.parse(model);
                loader.finishParsing(center);
            } catch (IOException e) {
                // Only IOException is caught; the group is returned unloaded but still bound.
                Log.logger.error("model cannot be read: " + model + ": " + e.getMessage());
            }
        }
        return group;
    }
}
