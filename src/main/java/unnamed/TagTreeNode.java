/*
 * Builds a tree in which each node holds one tagged record of a binary page file, and gives
 * callers lookups on it: searches up the parent chain, searches down by a child mode, and counts
 * and removals by tag. createChild maps a tag to the record type that holds it, readPayload uses
 * it to rebuild a node from a tag, a byte count and the record's bytes, and writeSelf writes the
 * tag followed by the record. Records learn their owning node through setPayload, and the root
 * record supplies the file and locator layer that some child records need.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TagTreeNode extends ListTreeNode<Record3, TagTreeNode> {

    /**
     * Files for which the unsupported-view warning has already been logged; shared by every node,
     * so the warning appears once per file.
     */
    private static final Set<File> openFiles;

    public TagTreeNode(@Nullable TagTreeNode parent, @NotNull NodePolicy policy) {
        super(parent, policy);
    }

    /**
     * The node policy comes from the record's type before the record is stored, and storing it
     * also sets the record's owner.
     */
    public TagTreeNode(@Nullable TagTreeNode parent, @NotNull Record3 data) {
        this(parent, data.getType());
        setPayload(data);
    }

    public TagTreeNode(@Nullable TagTreeNode parent) {
        this(parent, defaultPolicy);
    }

    public TagTreeNode() {this(null);}

    /**
     * A node without a payload reports UNDEFINED, so the tag comparisons below also work on empty
     * nodes.
     */
    @NotNull
    public NodeType2 getTag() {return hasPayload()?getPayload().getType():NodeType2.UNDEFINED;}

    @Override
    public final boolean setPayload(@Nullable Record3 payload) {
        if(!super.setPayload(payload))
            return false;
        // Reached only when the base class accepted the record; a rejected record keeps its
        // previous owner.
        payload.setOwner(this);
        return true;
    }

    @Override @Nullable
    public RootRecord getRootPayload() {
        // Null when the topmost record is not a RootRecord, as well as when the base class finds
        // none.
        final Record3 root = super.getRootPayload();
        return root instanceof RootRecord?(RootRecord) root:null;
    }

    @Override
    public String label() {return getTag().name();}

    public boolean hasChild(final NodeType2 tag, final ChildMode mode) {return findChildNode(tag, mode)!=null;}

    public long countTagged(final NodeType2 tag, final boolean exhaustive) {
        return countMatching((node) -> node.getTag()==tag, exhaustive);
    }

    @Override public String toString() {return messages[1]+(hasPayload()?getPayload().toString():messages[9]);}

    // Walks up the parent chain looking for a node with the given tag
    @Nullable
    public TagTreeNode findChild(@Nullable final NodeType2 tag) {
        Flags4[] elements = Record3.getStreamPool();
        if(tag==null)
            return null;
        // The search begins at the parent, so this node's own tag is not considered.
        TagTreeNode node = getParent();
        if(elements!=null && node==null)
            return null;
        do {
            if(node.getTag()==tag) return node;
            node = node.getParent();
        } while(node!=null);
        return null;
    }

    @Nullable
    public Record3 findChildData(@Nullable final NodeType2 tag) {
        final TagTreeNode node = findChild(tag);
        return node==null?null:node.getPayload();
    }

    @Nullable
    public TagTreeNode findChildNode(@NotNull final NodeType2 tag, @NotNull final ChildMode mode) {
        return findDescendant((node) -> node.getTag()==tag, mode);
    }

    @NotNull
    public TagTreeNode findOrCreateChild(final @NotNull NodeType2 tag, final @NotNull ChildMode mode) {
        final TagTreeNode node = findChildNode(tag, mode);
        // When no child matches, a record made by createChild for the tag is appended as a new
        // child, and that new node is returned.
        return node!=null?node:appendPayload(createChild(tag));
    }

    public Record3 findDataWithMode(final @NotNull NodeType2 tag, final @NotNull ChildMode mode) {
        final TagTreeNode node = findDescendant((candidate) -> candidate.getTag()==tag, mode);
        return node==null?null:node.getPayload();
    }

    @NotNull
    public List<TagTreeNode> findAllChildren(final NodeType2 tag, final boolean exhaustive) {
        return findAll((node) -> node.getTag()==tag, exhaustive);
    }

    public void removeChildren(final NodeType2 tag) {removeMatching((node) -> node.getTag()==tag);}

    /**
     * Returns the minimum of the tagged section's range, or -1 when no such section exists; a
     * range whose minimum is 512 gives 512.
     */
    public long getMetaValueOrDefault(final NodeType2 tag) {
        final LongRange range = findMetaValue(tag);
        return range==null?-1L:range.getMin();
    }

    public LongRange findMetaValue(final NodeType2 tag) {
        // Searches depth first, logging a warning and returning null when the tag is absent, which
        // getMetaValueOrDefault turns into -1.
        final TagTreeNode node = findChildNode(tag, ChildMode.DFS);
        if(node==null) {
            Log.v.warn(messages[0]+tag+messages[7]);
            return null;
        }
        return node.getPayload().getRange();
    }

    @Nullable
    public Record3 createChild(@Nullable final NodeType2 tag) {
        if(tag!=null) {
            final Record3 root = getPayload();
            // The codec handed to new records comes from this node's own record; a node without
            // one gives them a null codec.
            final Configurable codec = root==null?null:root.getCodec();

            switch(tag) {
                case CHECKSUM_END:
                    return new ChecksumRecord(tag, codec, 0L, 0L);
                case TOC:
                    return new TableOfContents();
                case META_DATA:
                    return new MetaDataNode();
                case POINTER:
                    return new PointerRecord();
                case ROOT:
                    return new RootRecord(getRootPayload());
                case VERSION:
                case VERSION_SOFTWARE:
                case NAME:
                case LOC_TYPE:
                case LOC_SOURCE:
                case PRODUCER_NAME:
                    return new StringField(tag, codec, 0L, 0L);
                case DATE_SURVEY:
                case DATE_MODIFIED:
                case DATE_CREATED:
                    return new DateRecord(tag, codec, 0L, 0L);
                case ALLNODE_HEAVY_DATA:
                    return new HeavyDataNode();
                case LOCATOR:
                    // A locator reuses the pipeline's or root's tree node and also updates the
                    // root record, so this case does more than create a record.
                    return getOrCreateLocator(codec);
                case VIEW_CUBEMAP: {
                    //noinspection ConstantConditions
                    final File file = getRootPayload().getFile();
                    // Set.add returns false for a file already present, so the three warnings are
                    // logged once per file; this tag yields no record either way.
                    if(openFiles.add(file)) {
                        Log.v.warn(messages[8]+file+messages[4]);
                        Log.v.warn(messages[10]+tag+messages[2]);
                        Log.v.warn(messages[12]);
                    }
                    return null;
                }
                case VIEW:
                    return new ViewRecord(null, null);
                case RAW_FILE:
                    return new FileSegment(null, 0L);
                case RAW_IMAGE:
                    return new RawImageRecord();
                default:
            }
        }
        // Reached for a null tag and for any tag without a case above; callers such as readPayload
        // then get null.
        Log.v.error(messages[6] + tag + messages[5]);
        return null;
    }

    @NotNull
    public MetaNode getOrCreateLocator(@Nullable final Configurable pipe) {
        // The tree node is taken first from the pipeline, then from the root record, and only then
        // built fresh, with the root's file path as home or a null home when there is no root.
        TreeNode11 node = CollectionUtil.findOfType(pipe, TreeNode11.class);
        if(node==null) {
            Path home = null;
            RootRecord root = getRootPayload();
            if(root!=null) {
                node = root.getNode();
                home = root.getFile().toPath();
            }
            if(node==null) {
                Log.v.warn(messages[14]);
                node = new TreeNode11(new Candidate(), home, false);
            }
        }
        MetaNode meta = new MetaNode(node);
        // The root record is pointed at the new locator's layer, so later reads of the root's node
        // see this locator.
        getRootPayload().setNode(meta.getLayer());
        return meta;
    }

    @NotNull
    public static MetaNode findLocator(final @NotNull TagTreeNode tree, final ChildMode mode) {
        // ANCESTOR mode walks up the parent chain, skipping this node itself; every other mode
        // searches through findChildNode.
        if(mode==ChildMode.ANCESTOR)
            return (MetaNode) tree.findChildData(NodeType2.LOCATOR);
        final TagTreeNode child = tree.findChildNode(NodeType2.LOCATOR, mode);
        return child==null?null:(MetaNode) child.getPayload();
    }

    // the tag tree names some lookups differently in its callers; these hand on to the searches above
    @Nullable
    public TagTreeNode findNode(@NotNull final NodeType2 tag, @NotNull final ChildMode mode) {return findChildNode(tag, mode);}

    @Nullable
    public TagTreeNode findChild(@NotNull final NodeType2 tag, @NotNull final ChildMode mode) {return findChildNode(tag, mode);}

    public boolean hasNode(final NodeType2 tag, final ChildMode mode) {return hasChild(tag, mode);}

    public boolean containsTag(final NodeType2 tag, final ChildMode mode) {return hasChild(tag, mode);}

    @Nullable
    public Record3 getRecord() {return getPayload();}

    /** The record of the type held by this node or the nearest node above it; null when there is none. */
    public <T> T getOwner(final Class<T> type) {
        for (TagTreeNode node = this; node != null; node = node.getParent()) {
            if (type.isInstance(node.getPayload())) return type.cast(node.getPayload());
        }
        return null;
    }

    // lets go of the record it holds (the record has moved to another node)
    public void release() {removePayload();}

    // adds a record read or written in the file as a new child
    public TagTreeNode addRecord(@NotNull final Record3 record) {return appendPayload(record);}

    // where the first section with this tag lies, or null
    @Nullable
    public TagSpan getEntry(final NodeType2 tag) {
        final TagTreeNode node = findChildNode(tag, ChildMode.DFS);
        // Also null when the matching node holds no record; the span pairs the tag with that
        // record's range.
        return node==null || !node.hasPayload()?null:new TagSpan(tag, node.getPayload().getRange());
    }

    // how many sections carry this tag
    public long sumOf(final NodeType2 tag, final boolean exhaustive) {return countTagged(tag, exhaustive);}

    public String toDebugString() {return toTreeString();}

    public static TagTreeNode create() {return new TagTreeNode();}
    @Override public TagTreeNode createNode() {return create();}

    @Override public boolean writeSelf(final DataOutputStream out) throws IOException {
        // The tag is written before the record's bytes; the result is whatever the record's
        // writeTo returns.
        BinaryPageFile.writeTag(out, getTag());
        return getPayload().writeTo(out);
    }

    @Override @Nullable
    public Record3 readPayload(CountingDataInput in) throws IOException {
        final NodeType2 tag = BinaryPageFile.readTag((DataInputStream) in);
        // The declared byte count follows the tag and is used to check or skip the body.
        final int numBytes = in.readInt();
        final Record3 child = createChild(tag);
        // The new record becomes this node's payload before its bytes are loaded.
        setPayload(child);

        Record3 value = null;

        if(child!=null) {
            child.loadFrom(in);
            // The loaded record must span exactly the declared count: a record covering 12 bytes
            // where the header said 16 raises an IOException naming the tag and both numbers.
            if(child.getRange().length()==numBytes)
                value = child;
            else
                throw new IOException(String.format(messages[13], tag, child.getRange().length(), numBytes));
        } else {
            Log.v.error(messages[3]);
            // For a tag with no record type the body is skipped; skip may move fewer bytes than
            // asked, for example near the end of the stream, and any shortfall raises an
            // IOException.
            final long bytesRead = in.skip(numBytes);
            if(bytesRead!=numBytes)
                throw new IOException(String.format(messages[11], tag, bytesRead, numBytes));
        } return value;
    }

    /**
     * Log and error texts used by the methods above; every slot from 0 to 14 is referenced.
     */
    private static final String[] messages;

    // Decodes the message table: the first block with key 3, the second with key 70
    static  {
        // Fifteen slots, filled in order through count as segments are read.
        String[] table = new String[15];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = 6;
        int position = -1;

        decode:
        while (true) {
            if (encoded.isEmpty()) { messages = table; openFiles = new HashSet<>(); break; } // the table is empty: the strings stay unset
            int key = 3;
            position++;
            String segment = encoded.substring(position, position + segmentLength);
            int mode = -1;

            while(true) {
                char[] chars = segment.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch(index%7) {
                        case 0:
                            mask = 122;
                            break;
                        case 1:
                            mask = 7;
                            break;
                        case 2:
                            mask = 81;
                            break;
                        case 3:
                            mask = 77;
                            break;
                        case 4:
                            mask = 100;
                            break;
                        case 5:
                            mask = 99;
                            break;
                        default:
                            mask = 50;
                    }
                    // Each char is XORed with the block's key combined with a mask picked by its
                    // index modulo 7.
                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                    index++;
                } while(index<chars.length);

                String decoded = new String(chars).intern();

                switch(mode) {
                    case 0:
                        table[count++] = decoded;
                        // After a key-70 segment, reaching the end of the text completes the table
                        // and creates openFiles; otherwise the next length is read.
                        if((position+=segmentLength) >= encodedLength) {
                            messages = table;
                            openFiles = new HashSet<>();
                            break decode;
                        }

                        // The character right after a segment gives the next segment's length.
                        segmentLength = encoded.charAt(position);
                        break;
                    default:
                        table[count++] = decoded;
                        if((position+=segmentLength) < encodedLength) {
                            segmentLength = encoded.charAt(position);
                            continue decode;
                        }

                        encoded = "";
                        encodedLength = "".length();
                        segmentLength = '9';
                        position = -1;
                }

                key = 70;
                position++;
                segment = encoded.substring(position, position + segmentLength);
                mode = 0;
            }
        }
    }
}
