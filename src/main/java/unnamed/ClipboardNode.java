package unnamed;

/**
 * A tree-table row whose item may be on the clipboard or moved between the local and the shared tree; {@link
 * TreeNodeRenderer} picks an icon variant for each of these states and for tagged items.
 */
public interface ClipboardNode extends TreeElement {

    /**
     * Whether the item is on the clipboard; TreeNodeRenderer picks an icon variant for it.
     */
    boolean isInClipboard();

    /** Whether the item belongs to the local tree. */
    boolean isLocalTree();

    /** Whether the item is being moved from the shared tree to the local one. */
    boolean isSharedToLocal();

    /** Whether the item is being moved from the local tree to the shared one. */
    boolean isLocalToShared();

    /** The item's tags. */
    Tags getTags();

    /** The tags of an item. */
    interface Tags {
        /**
         * Whether the item has at least one tag.
         */
        boolean isNotEmpty();
    }
}
