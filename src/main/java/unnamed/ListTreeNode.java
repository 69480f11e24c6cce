/*
 * Keeps a node's children in an ArrayList and its parent in a field, and implements the storage,
 * linking and reordering operations that the abstract tree base declares. Adding a child goes
 * through canInsertChild, then the list, then the child's setParent. setParent calls back into
 * addChild on the parent, so the list and the parent link end up in step whichever side starts the
 * change. The order of those steps is what ends the mutual calls: a node already in the list is
 * skipped instead of added twice.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public abstract class ListTreeNode<TPayload extends NodePayload, TNode extends TreeNode3<TPayload, TNode>> extends TreeNode3<TPayload, TNode>
{
    /**
     * getChildren returns this same list, not a copy, so changes made through it skip setParent.
     */
    protected final @NotNull List<TNode> children = new ArrayList<>(8);
    private @Nullable TNode parent;
    private static final String[] TEXT;

    static
    {
        // decodes the string table: each entry is a length char followed by its characters
        final String[] decoded = new String[2];
        final int[] mask = {62, 2, 125, 13, 34, 118, 107};
        int count = 0;
        final String data = "";
        final int dataLength = data.length();
        int entryLength = '\u0011';
        int pos = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            final char[] chars = data.substring(pos, pos + entryLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (117 ^ mask[j % 7]));
                j++;
            } while(j < chars.length);
            decoded[count++] = new String(chars).intern();
            if((pos += entryLength) >= dataLength)
                break;
            entryLength = data.charAt(pos);
        }
        TEXT = decoded;
    }

    public ListTreeNode(final TNode parent, final @NotNull NodePolicy policy)
    {
        super(parent, policy);
    }

    public ListTreeNode(final TNode parent)
    {
        this(parent, defaultPolicy);
    }

    public ListTreeNode()
    {
        this(null);
    }

    @Override
    public @NotNull Stream<TNode> streamChildren()
    {
        return children.stream();
    }

    @Override
    public int childCount()
    {
        return children.size();
    }

    @Override
    public void clearChildren()
    {
        children.clear();
    }

    @Override
    protected int indexOfChild(final @NotNull TNode child)
    {
        return children.indexOf(child);
    }

    @Override
    public @NotNull List<TNode> getChildren()
    {
        return children;
    }

    @Override
    public @Nullable TNode getParent()
    {
        return parent;
    }

    @Override
    protected @NotNull InsertResult setParent(final @Nullable TNode newParent, final boolean updateParent)
    {
        // Returning SKIP here ends the call-back chain when removeChild or insertChild sets a
        // parent that is already in place.
        if(parent == newParent) {
            return InsertResult.SKIP;
        }
        if(newParent == this) {
            return InsertResult.FAIL;
        }
        // The old parent's removeChild calls setParent(null) on this node while parent still
        // points to the old parent. That inner call finds the list entry already gone, so the
        // recursion stops after one round.
        if(updateParent && parent != null) parent.removeChild(self());
        parent = newParent;
        if(parent != null) {
            // When this is reached from insertChild, the child is already in the list, so addChild
            // returns SKIP. A direct call instead appends this node at the end.
            parent.addChild(self());
        }
        return InsertResult.SUCCESS;
    }

    @Override
    public boolean removeChild(final @Nullable TNode child)
    {
        if(child == null) return false;
        // Uses getChildren so that a subclass override is honoured.
        final boolean removed = getChildren().remove(child);
        if(removed) {
            // This goes through setParent with updateParent true, but the second removeChild it
            // triggers finds nothing and returns false.
            child.setParent(null);
        }
        return removed;
    }

    @Override
    public @NotNull InsertResult insertChild(final @Nullable TNode child, final int index)
    {
        final InsertResult res = canInsertChild(child, index);
        if(res != InsertResult.SUCCESS) {
            return res;
        }
        // A negative or out-of-range index appends. For example, index 5 with 3 children puts the
        // child at position 3.
        if(index < 0 || index >= childCount()) {
            getChildren().add(child);
        } else {
            getChildren().add(index, child);
        }
        // The child is added to the list before setParent, so the call back into addChild sees it
        // as already contained.
        if((child.setParent(self())) == InsertResult.FAIL) {
            return InsertResult.FAIL;
        }
        // Both checks only log; the result stays SUCCESS.
        if(child.getParent() != this)
            Log.logger.error(TEXT[0]);
        if(!containsChild(child))
            Log.logger.error(TEXT[1]);
        return InsertResult.SUCCESS;
    }

    protected InsertResult canInsertChild(final @Nullable TNode child, final int index)
    {
        // Rejects self and the direct parent, which would form a two-node cycle. Also rejects any
        // child whose policy this node's policy refuses.
        if(child == null || child == getParent() || child == this || !allowsChild(child))
            return InsertResult.FAIL;
        if(containsChild(child)) {
            return InsertResult.SKIP;
        }
        return InsertResult.SUCCESS;
    }

    @Override
    public void moveToFirst()
    {
        moveToIndex(0);
    }

    @Override
    public void moveToLast()
    {
        moveToIndex(getSiblingCount() - 1);
    }

    @Override
    public int moveToIndex(final int to)
    {
        // A root has no siblings to move among.
        if(isRoot()) {
            return 0;
        }
        final int from = getIndex();
        // Returns -1 when rotateChildren rejects the indexes.
        return getParent().rotateChildren(from, to) ? to : -1;
    }

    @Override
    public boolean rotateChildren(final int from, final int to)
    {
        if(from < 0 || from >= children.size() || to < 0 || to >= children.size()) {
            return false;
        }
        final int low = to > from ? from : to;
        final int high = to > from ? to : from;
        // With children [A,B,C,D], rotating from 1 to 3 turns the sublist [B,C,D] into [C,D,B],
        // giving [A,C,D,B]. Rotating from 3 to 1 turns it into [D,B,C]. The sublist is a view, so
        // the change writes through to children.
        Collections.rotate(children.subList(low, high + 1), to > from ? -1 : 1);
        return true;
    }

    @Override
    public boolean swapChildren(final int from, final int to)
    {
        if(from < 0 || from >= children.size() || to < 0 || to >= children.size()) {
            return false;
        }
        // Unlike rotateChildren, only the two positions change.
        Collections.swap(children, from, to);
        return true;
    }

    @Override
    public @Nullable TNode getChild(int index)
    {
        // An out-of-range index yields null instead of throwing.
        return index < 0 || index >= childCount() ? null : children.get(index);
    }
}
