package unnamed;

import annotations.NotNull;

// The locator record of a tag tree: it ties the file to the image layer (scan pack node) that it belongs to.
public class MetaNode extends Record3
{
    @NotNull
    private final TreeNode11 layer;

    public MetaNode(@NotNull TreeNode11 layer)
    {
        super();
        this.layer = layer;
    }

    public MetaNode(@NotNull MetaNode other)
    {
        super(other);
        // The copy refers to the same layer object as the original.
        this.layer = other.layer;
    }

    @Override
    public MetaNode copy()
    {
        // The copy keeps the layer through the copy constructor.
        return new MetaNode(this);
    }

    @NotNull
    @Override
    public NodeType2 getType()
    {
        return NodeType2.LOCATOR;
    }

    @NotNull
    public TreeNode11 getLayer()
    {
        return layer;
    }

    public Candidate getCandidate()
    {
        // The candidate is the layer's, asked for on every call.
        return layer.getCandidate();
    }
}
