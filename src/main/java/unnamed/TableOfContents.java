package unnamed;

import annotations.NotNull;

// The table-of-contents record below the root of a tag tree; the tagged sections it lists are its child nodes.
public class TableOfContents extends Record3
{
    public TableOfContents()
    {
        super();
    }

    public TableOfContents(@NotNull TableOfContents other)
    {
        super(other);
    }

    @Override
    public TableOfContents copy()
    {
        // The copy goes through the copy constructor, so it is again a TableOfContents, not a
        // plain Record3.
        return new TableOfContents(this);
    }

    @NotNull
    @Override
    public NodeType2 getType()
    {
        return NodeType2.TOC;
    }
}
