package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

// A mutable tree node with an optional payload and a child count maintained by the concrete container.
public abstract class TreeNode3<TPayload extends NodePayload, TNode extends TreeNode3<TPayload, TNode>>
{
    public static final NodePolicy defaultPolicy;
    @Nullable
    protected TPayload payload;
    @NotNull
    protected final NodePolicy policy;
    private static final String[] TEXT;

    static
    {
        // decodes the string table: two blocks of entries, each entry is a length char followed by its characters
        final String[] decoded = new String[6];
        final int[] mask = {60, 56, 89, 115, 76, 48, 115};
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int entryLength = '\u0006';
        int key = 124;
        boolean lastBlock = false;
        int pos = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            final char[] chars = data.substring(pos, pos + entryLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            } while(j < chars.length);
            decoded[count++] = new String(chars).intern();
            if((pos += entryLength) < dataLength) {
                entryLength = data.charAt(pos);
                continue;
            }
            if(lastBlock)
                break;
            data = "";
            dataLength = data.length();
            entryLength = '\u0004';
            key = 61;
            lastBlock = true;
            pos = -1;
        }
        TEXT = decoded;
        defaultPolicy = new DefaultNodePolicy();
    }

    protected TreeNode3(final @Nullable TNode parent, final @NotNull NodePolicy policy)
    {
        this.policy = Objects.requireNonNull(policy);
        if (parent != null)
            parent.addChild(self());
    }

    protected TreeNode3(final @Nullable TNode parent)
    {
        this(parent, defaultPolicy);
    }

    protected TreeNode3()
    {
        this(null);
    }

    protected final TNode self()
    {
        return (TNode) this;
    }

    @NotNull
    public abstract TNode getParent();

    protected final InsertResult setParent(final @Nullable TNode newParent)
    {
        return setParent(newParent, true);
    }

    protected abstract InsertResult setParent(final @Nullable TNode newParent, boolean updateParent);

    @Nullable
    public TPayload getPayload()
    {
        return payload;
    }

    public boolean hasPayload()
    {
        return getPayload() != null;
    }

    @NotNull
    public NodePolicy getPolicy()
    {
        return policy;
    }

    @Nullable
    public TPayload removePayload()
    {
        final TPayload old = payload;
        this.payload = null;
        return old;
    }

    public <C extends TPayload> C getPayloadAs( Class<C> type )
    {
        return payload != null && payload.getClass() == type ? (C) payload : null;
    }

    public boolean setPayload(@Nullable final TPayload val )
    {
        if(payload == val)
            return false;
        removePayload();
        payload = val;
        return true;
    }

    public abstract Stream<TNode> streamChildren();

    public abstract int childCount();

    public long countNodes()
    {
        final LongHolder counter = new LongHolder(0L);
        forEachDescendant(n -> counter.increment());
        return counter.getValue();
    }

    public final int getSiblingCount()
    {
        return isRoot() ? 1 : getParent().childCount();
    }

    public final boolean isLeaf()
    {
        return childCount() == 0;
    }

    public String label()
    {
        return "";
    }

    public boolean matchesName(final String nameToMatch)
    {
        return false;
    }

    public abstract @Nullable TNode getChild(int index);

    @NotNull
    public TNode getRoot()
    {
        for(TNode node = self(); ; node = node.getParent()) {
            if(node.getParent() == null) {
                return node;
            }
        }
    }

    @Nullable
    public TPayload getRootPayload()
    {
        return getRoot().getPayload();
    }

    public InsertResult removeFromParent()
    {
        return isRoot() ? InsertResult.SKIP : (getParent().removeChild(self()) ? InsertResult.SUCCESS : InsertResult.FAIL);
    }

    protected abstract boolean removeChild(final @Nullable TNode child);

    @NotNull
    public final InsertResult addChild(final @Nullable TNode child)
    {
        return insertChild(child, -1);
    }

    @NotNull
    public abstract InsertResult insertChild(final @Nullable TNode child, final int index);

    @NotNull
    public final TNode appendNew()
    {
        return append2(createNode());
    }

    @Nullable
    public final TNode append2(final @Nullable TNode child )
    {
        final int i = childCount();
        return insertChild(child, i) == InsertResult.SUCCESS ? getChild(i) : null;
    }

    @Nullable
    public TNode appendPayload(final @Nullable TPayload payload)
    {
        return insertPayload(payload, childCount());
    }

    @Nullable
    public TNode insertPayload(final @Nullable TPayload payload, final int index)
    {
        return tryInsertPayload(payload, index) == InsertResult.FAIL ? null : getChild(index);
    }

    protected final boolean allowsPayload(final @Nullable TPayload payload)
    {
        return getPolicy().allowsPayload(payload);
    }

    protected final boolean allowsPolicy(final @Nullable NodePolicy other)
    {
        return getPolicy().allowsPolicy(other);
    }

    protected final boolean allowsChild(final @Nullable TNode child)
    {
        return child != null && allowsPolicy(child.getPolicy());
    }

    public InsertResult tryInsertPayload(final @Nullable TPayload payload, final int index)
    {
        if(!allowsPayload(payload))
            return InsertResult.FAIL;
        final TNode child = createNode();
        child.setPayload(payload);
        if(insertChild(child, index) != InsertResult.SUCCESS) {
            return InsertResult.FAIL;
        }
        if(child.getPayload() != payload)
            Log.logger.error(TEXT[2]);
        return InsertResult.SUCCESS;
    }

    public final InsertResult tryAppendPayload(final @Nullable TPayload payload)
    {
        return tryInsertPayload(payload, -1);
    }

    public abstract void clearChildren();

    public void removeMatching(final @Nullable Predicate<TNode> predicate)
    {
        final List<TNode> toRemove = new ArrayList<>();
        streamChildren().filter(predicate).forEach(toRemove::add);
        toRemove.forEach(this::removeChild);
    }

    @Nullable
    public TNode findAncestor(final @Nullable Predicate<TNode> predicate)
    {
        if(predicate == null) return null;
        for(TNode parent = getParent(); ; parent = parent.getParent()) {
            if(parent == null)
                return null;
            else if(predicate.test(parent))
                return parent;
        }
    }

    @Nullable
    public <C> C findAncestorPayload(final Class<C> type)
    {
        final TNode ancestor = findAncestor(node -> node != null && node.getPayload() != null && type.isAssignableFrom(node.getPayload().getClass()));
        return ancestor == null ? null : (C)ancestor.getPayload();
    }

    @Nullable
    public TNode findDescendant(final @Nullable Predicate<TNode> predicate, @NotNull final ChildMode mode )
    {
        if(predicate == null)
            return null;
        TNode theChild = streamChildren().filter(predicate).findFirst().orElse(null);
        if(theChild != null || mode == ChildMode.CHILD_DIRECT) return theChild;
        for(TNode child : streamChildren().collect(Collectors.toList()))
            if((theChild = child.findDescendant(predicate,mode)) != null)
                return theChild;
        return null;
    }

    public @Nullable TPayload findDescendantPayload(final @Nullable Predicate<TNode> predicate, final ChildMode mode)
    {
        final TNode node = findDescendant(predicate, mode);
        return node == null ? null : node.getPayload();
    }

    @NotNull
    public List<TNode> findAll(final @Nullable Predicate<TNode> predicate, final boolean deep)
    {
        if(predicate == null) return new ArrayList<>();
        final List<TNode> list = streamChildren().filter(predicate).collect(Collectors.toList());
        if(deep)
            for(TNode child : streamChildren().collect(Collectors.toList())) {
                list.addAll(child.findAll(predicate, deep));
            }
        return list;
    }

    public long countMatching(final @Nullable Predicate<TNode> predicate, final boolean deep)
    {
        return predicate == null ? 0 : streamChildren().filter(predicate).count();
    }

    public void forEachDescendant(final @Nullable Consumer<TNode> consumer)
    {
        if(consumer == null) return;
        streamChildren().forEach(node -> {
            if(node != null) node.forEachNode(consumer, true);
        });
    }

    public void forEachChild(final @Nullable Consumer<TNode> consumer)
    {
        if(consumer == null) return;
        streamChildren().forEach(consumer);
    }

    public List<TNode> getChildren()
    {
        final List<TNode> children = new ArrayList<>();
        streamChildren().forEach(children::add);
        return children;
    }

    public void forEach3(final @Nullable Consumer<TNode> consumer)
    {
        forEachNode(consumer, true);
    }

    public void forEachNode(final @Nullable Consumer<TNode> consumer, final boolean asDepthFirst)
    {
        if(consumer == null) return;
        if(asDepthFirst)
            consumer.accept(self());
        forEachDescendant(consumer);
    }

    public boolean containsChild(final TNode node)
    {
        return streamChildren().anyMatch(child -> node == child);
    }

    public boolean isRoot()
    {
        return getParent() == null;
    }

    public boolean isEmpty()
    {
        return isLeaf();
    }

    protected abstract int indexOfChild(final @NotNull TNode child);

    public final int getIndex()
    {
        return isRoot() ? 0 : getParent().indexOfChild(self());
    }

    public abstract void moveToFirst();

    public abstract void moveToLast();

    public abstract int moveToIndex(final int index);

    public abstract boolean rotateChildren(final int from, final int to);

    public abstract boolean swapChildren(final int from, final int to);

    public boolean copyFrom( final @Nullable TNode other )
    {
        if(other == null) return false;
        clearChildren();
        setPayload(clonePayload(other));
        for(int i = 0; i < other.childCount(); i++) {
            TNode child = other.getChild(i);
            TNode clone = child.createNode();
            clone.copyFrom(child);
            addChild(clone);
        }
        return true;
    }

    public static final int IO_FIELD_COUNT_SIZE = 2;

    public boolean writeHeader(final @NotNull DataOutputStream out) throws IOException
    {
        return true;
    }

    public boolean writeSelf( final DataOutputStream out ) throws IOException
    {
        return false;
    }

    public boolean write(final DataOutputStream out) throws IOException
    {
        if(!writeSelf(out)) return false;
        if(!writeChildren(out)) return false;
        return true;
    }

    public boolean writeChildren( final DataOutputStream out ) throws IOException
    {
        final int childCount = childCount();
        NodeType2.writeCount(out,childCount,IO_FIELD_COUNT_SIZE);
        // write children count
        for(int i = 0; i < childCount; i++) {
            final TNode child = getChild(i);
            if(child == null) return false;
            if(!child.writeSelf(out)) return false;
            if(!child.writeChildren(out)) return false;
        }
        return true;
    }

    public TPayload readPayload(final CountingDataInput in) throws IOException
    {
        return null;
    }

    public boolean read(final @NotNull CountingDataInput in) throws IOException
    {
        if(in.available() == 0) return false;
        final TPayload payload = readPayload(in);
        if(payload == null) return false;
        return readChildren(in);
    }

    public boolean readChildren(final CountingDataInput in) throws IOException
    {
        final short count = (short)NodeType2.readCount(in,IO_FIELD_COUNT_SIZE);
        // read children count
        if(in.available() == 0) return false;
        for(int i = 0; i < count; i++) {
            final TNode child = createNode();
            addChild(child);
            if(child.readPayload(in) == null) {
                removeChild(child);
                return false;
            }
            if(!child.readChildren(in)) return false;
        }
        return true;
    }

    @NotNull
    public abstract TNode createNode();

    @Nullable
    public final TPayload clonePayload(final @NotNull TNode node)
    {
        final NodePayload payload = node.getPayload();
        try {
            return payload == null ? null : (TPayload) payload.copy();
        } catch(CloneNotSupportedException e) {
            Log.logger.error(Log.stackTraceOf(e));
        }
        return null;
    }

    public void print( PrintWriter out )
    {
        out.write(toTreeString());
    }

    public String toTreeString()
    {
        final StringBuilder sb = new StringBuilder();
        dumpTo(0, sb);
        return sb.toString();
    }

    public int getDumpLimit()
    {
        return 100;
    }

    // children are listed only while there are fewer than getDumpLimit(), otherwise just their count
    protected void dumpTo(int indents, StringBuilder out)
    {
        final String newIndent = TextUtil.newlineIndent(indents);
        final int childCount = childCount();
        final boolean writeChildren = childCount == 0 || childCount < getDumpLimit();
        final String marker = childCount == 0 ? TEXT[3] : (writeChildren ? TEXT[5] : TEXT[4]);
        out.append(newIndent).append(marker).append(toString());
        if(writeChildren) {
            streamChildren().forEach(node -> node.dumpTo(indents + 1, out));
        } else if(childCount > 0) out.append(newIndent + TEXT[0] + childCount + TEXT[1]);
    }

    @Nullable
    public <C extends TNode> C findAncestorOfType( final @Nullable Class<C> cls )
    {
        if(cls == null) return null;
        return (C) findAncestor((Predicate<TNode>) hasObj -> hasObj != null  && cls.isInstance(hasObj) );
    }
}
