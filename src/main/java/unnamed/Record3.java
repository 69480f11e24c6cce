/*
 * Models a record as a mutable byte range plus an optional owning tag-tree node, from which file
 * access and the search for a linked partner record are derived. loadFrom and writeTo wrap the
 * subclass hooks readBody and writeBody and record the positions those hooks cover into the range.
 * A record can be split into a copy carrying the opposite inline-storage flag. Next links are
 * either created by ensureNext or found by locateNode, which searches below the owner's parent for
 * a payload whose storage differs. The file methods all go through getOwner().getRootPayload(), so
 * they need an owner to be set first, and log messages come from a static table built once at
 * class load.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("InconsistentCapitalization")
public abstract class Record3 implements Addressable, RootNode
{
    /**
     * Owning tag-tree node; setOwner releases the previous node when it is replaced, and
     * detachOwner clears it together with the node's payload link.
     */
    @Deprecated
    @Nullable
    protected TagTreeNode owner;

    /**
     * Shared, mutable range: getRange hands out this same object, so callers that change it change
     * the record, while copyRange builds a separate one.
     */
    @NotNull
    protected final LongRange range;

    /**
     * Memoised inline-storage answer: null means not yet computed, and isStoredInline fills it on
     * first use when an owner exists; split presets it on copies.
     */
    @Nullable
    protected Boolean cachedFlag;

    public Record3(long startOffset, long length)
    {
        range = new LongRange(startOffset, length);
    }

    public Record3()
    {
        this(0, 0);
    }

    public Record3(@NotNull LongRange range)
    {
        this(range.getMin(), range.getMax());
    }

    /**
     * Only the range is carried over; the new record starts with no owner and no cached flag.
     */
    public Record3(@NotNull Record3 record)
    {
        this(record.getRange());
    }

    @Override
    public abstract Record3 copy();

    /**
     * The old owner is released only when it is non-null and differs from the new one, so setting
     * the same owner twice leaves it untouched, while passing null releases and drops the current
     * owner.
     */
    @Deprecated
    public boolean setOwner(@Nullable TagTreeNode owner)
    {
        if ( owner == null || owner instanceof TagTreeNode )
        {
            if ( this.owner != null && this.owner != owner )
                this.owner.release();
            this.owner = owner;
            return true;
        }
        return false;
    }

    @Deprecated
    @Nullable
    public TagTreeNode getOwner()
    {
        return owner;
    }

    // the tag-tree node this record is the payload of: the root of its own subtree
    @Override
    public TagTreeNode getRoot()
    {
        return owner;
    }

    @Deprecated
    public boolean hasOwner()
    {
        return owner != null;
    }

    @Deprecated
    @Nullable
    public TagTreeNode getOwnerParent()
    {
        // Null when there is no owner; otherwise the owner's own root, which locateNode searches
        // below.
        return hasOwner() ? getOwner().getRoot() : null;
    }

    /**
     * Succeeds only when the given node is the current owner; the node's payload is cleared before
     * the reference is dropped, so both sides of the link are removed.
     */
    public boolean detachOwner(TagTreeNode childOwner)
    {
        if ( childOwner == null || owner == null || owner != childOwner )
            return false;
        owner.setPayload((Record3) null);
        owner = null;
        return true;
    }

    @NotNull
    public abstract NodeType2 getType();

    public String getTypeName()
    {
        return getType().name();
    }

    @Override
    public String toString()
    {
        return String.format(
                messages[3],
                getType().toString(),
                getRange().getMin(),
                getRange().getMax(),
                getRange().length());
    }

    final public boolean setRange(long rangeStart, long rangeEnd)
    {
        range.setBounds(rangeStart, rangeEnd);
        return true;
    }

    final public boolean setRangeObject(LongRange range)
    {
        this.range.copyFrom(range);
        return true;
    }

    @NotNull
    public final LongRange copyRange()
    {
        return new LongRange(getStart(), range.getMax());
    }

    /**
     * Start including the header: the range minimum minus the type's header length, e.g. a minimum
     * of 100 with an 8-byte header gives 92.
     */
    final public long getStart()
    {
        return range.getMin() - getType().headerLength();
    }

    /**
     * Stores start minus the header length as the range minimum, and end unchanged as the maximum.
     */
    final public boolean setStartAndEnd(long start, long end)
    {
        range.setBounds(start - getType().headerLength(), end);
        return true;
    }

    @NotNull
    final public LongRange getRange()
    {
        return range;
    }

    final public long getRangeStart()
    {
        return range.getMin();
    }

    final public long getRangeEnd()
    {
        return range.getMax();
    }

    final public long getRangeLength()
    {
        return range.length();
    }

    /**
     * A record counts as empty whenever its range length is zero, wherever that range starts.
     */
    final public boolean isEmpty()
    {
        return range.length() == 0;
    }

    protected void shiftRange(long shift)
    {
        range.setBounds(getRangeStart(), getRangeStart() + shift);
    }

    /**
     * All three file accessors resolve through the owner's root payload, so they require an owner
     * to be set.
     */
    public File getFile()
    {
        return getOwner().getRootPayload().getFile();
    }

    public File getParentFile()
    {
        return getOwner().getRootPayload().getParentFile();
    }

    public boolean fileExists()
    {
        return getOwner().getRootPayload().fileExists();
    }

    /**
     * Base records refuse to split, so split returns null and ensureNext links nothing unless a
     * subclass overrides this.
     */
    public boolean canSplit()
    {
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean hasNext()
    {
        return (getNext() != null);
    }

    /*
        Sets a flag to the record that is copied to split records (derived from original record).
     */
    @SuppressWarnings("WeakerAccess")
    public final void setCachedFlag(boolean flag)
    {
        this.cachedFlag = flag;
    }

    /**
     * Base records keep no next link: getNext is always null and attachNext reports false, so
     * hasNext stays false until a subclass stores the link.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public Record3 getNext()
    {
        return null;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    protected boolean attachNext(@Nullable Record3 next)
    {
        return false;
    }

    @Nullable
    protected Record3 split()
    {
        // Returns null when splitting is not allowed; ensureNext then hands that null to
        // attachNext.
        if ( !canSplit() )
            return null;
        Record3 splitRec = copy();
        // the copy carries the inverse storage flag and links back to this record
        splitRec.setCachedFlag(!isStoredInline());
        splitRec.attachNext(this);
        splitRec.getRange().clear();
        return splitRec;
    }

    /*
        Creates and attaches a split copy if no next record is linked yet
     */
    @Nullable
    public Record3 ensureNext()
    {
        if ( !hasNext() )
            attachNext(split());
        // Returns whatever getNext reports afterwards, which is null if the subclass did not
        // accept the link.
        return getNext();
    }

    /*
        File-RandomAccess methods
     */
    public RandomAccessFile openRandomAccess()
            throws FileNotFoundException
    {
        return new RandomAccessFile(getFile(), "");
    }

    /**
     * Without an owner the answer is true and is not cached, so a later owner still gets
     * evaluated; with an owner the record is inline exactly when the owner has no
     * ALLNODE_HEAVY_DATA child, and that result is memoised.
     */
    public boolean isStoredInline()
    {
        if ( cachedFlag == null )
        {
            if ( !hasOwner() )
                return true;
            else
                cachedFlag = getOwner().findChild(NodeType2.ALLNODE_HEAVY_DATA) == null;
        }
        return cachedFlag;
    }

    @Nullable
    public EvalContext getCodec()
    {
        return null;
    }

    /**
     * The range minimum is taken from the input position before the body and the maximum after it,
     * so the range covers exactly the bytes readBody consumed; a false from readBody is only
     * logged and onLoaded still runs, so the method returns true unless reading throws.
     */
    protected final boolean loadFrom(CountingDataInput cdi)
            throws IOException
    {
        try
        {
            range.setMin(cdi.getPosition());
            if ( !readBody(cdi) )
                Log.logger.error(messages[8] + toString());
        }
        catch ( IOException ex )
        {
            throw ex;
        }
        range.setMax(cdi.getPosition());
        onLoaded();
        return true;
    }

    /*
        Called after the record has been read
     */
    protected void onLoaded()
    {
    }

    /**
     * Default hooks write and read nothing and report success; subclasses override them to
     * serialise their body.
     */
    public boolean writeBody(DataOutputStream dos)
            throws IOException
    {
        return true;
    }

    public boolean readBody(CountingDataInput cdi)
            throws IOException
    {
        return true;
    }

    /**
     * The body is serialised into a memory buffer first so its size is known, then written after a
     * 4-byte length prefix; the range records the body's offsets within dos, excluding the prefix.
     * Example: with 10 bytes already in dos and a 6-byte body, the prefix ends at 14 and the range
     * becomes 14 to 20. A false from writeBody returns before anything reaches dos.
     */
    public final boolean writeTo(DataOutputStream dos)
            throws IOException
    {
        DataOutputStream cdos;
        ByteArrayOutputStream buf;
        // 2400 bytes is only the initial capacity; the buffer grows as the body needs.
        buf = new ByteArrayOutputStream(2400);
        cdos = new DataOutputStream(buf);
        try
        {
            if ( !writeBody(cdos) )
                return false;
        }
        catch ( IOException ex )
        {
            throw ex;
        }
        dos.writeInt(cdos.size());     // 4 byte length prefix
        range.setMin(dos.size());
        buf.writeTo(dos);
        range.setMax(dos.size());
        return true;
    }
    /*
        File-InputStream methods
     */

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "WeakerAccess"})
    @Nullable
    protected InputStream openStream(boolean skip)
            throws IOException
    {
        // Opens a fresh stream on the file and, when skip is set, advances it to the range start;
        // a short skip returns null rather than a wrongly positioned stream.
        InputStream is;
        if ( !CollectionUtil.isEmpty(getFile()) )
        {
            is = new FileInputStream(getFile());
            if ( skip )
            {
                long seeked = is.skip(getRangeStart());
                if ( seeked != getRangeStart() )
                    return null;
            }
            return is;
        }
        return null;
    }


    @NotNull
    protected InputStream openChannel(@NotNull RandomAccessFile raf)
            throws IOException
    {
        // Positioning the channel at the range start makes the returned stream begin at the
        // record's first body byte.
        FileChannel fchnl = raf.getChannel().position(getRangeStart());
        return Channels.newInputStream(fchnl);
    }

    public InputStream openInputStream()
            throws IOException
    {
        return openChannel(openRandomAccess());
    }

    /**
     * Static array shared by all instances; the static initializer installs a three-element array
     * and the setter replaces it wholesale.
     */
    private static
    Flags4[] streamPool;

    public static
    void setStreamPool(Flags4[] flags4s)
    {
        Record3.streamPool = flags4s;
    }

    public static
    Flags4[] getStreamPool()
    {
        return Record3.streamPool;
    }

    /**
     * Succeeds only if exactly length bytes of memoFile reach dos; e.g. asking for 500 bytes from
     * a 300-byte file copies 300, logs the shortfall and returns false. A rejected memoFile or any
     * exception is also logged and gives false.
     */
    public boolean copyFileInto(@NotNull DataOutputStream dos, long length, @Nullable File memoFile)
    {
        boolean ok;
        Flags4[] sp;

        sp = Record3.getStreamPool();
        if ( !CollectionUtil.isEmpty(memoFile) && !new File("").equals(memoFile) )
        {
            try ( FileInputStream isfp = new FileInputStream(memoFile) )
            {
                long fised;
                if ( (fised = IOUtils.copyLarge(isfp, dos, 0, length)) == length )
                {
                    ok = true;
                }
                else
                {
                    Log.logger.error(messages[5] + length + messages[0] + fised + messages[2] + memoFile);
                    ok = false;
                }
            }
            catch ( Exception ex )
            {
                Log.logger.error(Log.describe(ex));
                ok = false;
            }
        }
        else
        {
            Log.logger.error(messages[7] + memoFile);
            ok = false;
        }
        return ok;
    }

    /**
     * True exactly when one record is inline and the other is not; a null reference counts as no
     * difference.
     */
    public boolean differsInStorage(@Nullable Record3 reference)
    {
        if ( reference != null )
            return reference.isStoredInline() ^ this.isStoredInline();
        else
            return false;
    }

    public Record3 findIn(@NotNull TagTreeNode startNode, ChildMode findBy)
    {
        // Searches from startNode, in the given mode, for a payload stored opposite to this
        // record, which is how split partners are recognised.
        return startNode.findDescendantPayload((TagTreeNode node) -> this.differsInStorage(node.getPayload()), findBy);
    }

    /**
     * After a successful search the link is set in both directions so the partner does not search
     * again; when the subclass keeps no link, the result is discarded and null is returned.
     */
    public Record3 getOrLoadNext()
    {
        if ( hasNext() )
            return getNext();

        // next not linked yet, try searching for it
        attachNext(locateNode());
        // link the found record back to this one
        if ( hasNext() )
            getNext().attachNext(this);
        return getNext();
    }

    /*
        Finds the linked record below the owner's parent node
     */
    @Nullable
    public Record3 locateNode()
    {
        TagTreeNode ttnOwner, ttnMemo;
        Record3 ttnRes;

        // Requires ALLNODE_HEAVY_DATA directly under the owner's parent; inline records search
        // below that node, while non-inline records switch to the first LOCATOR found depth-first
        // from the parent. Each failure is logged and gives null.
        if ( (ttnOwner = getOwnerParent()) == null )
            return null;

        if ( (ttnMemo = ttnOwner.findNode(NodeType2.ALLNODE_HEAVY_DATA, ChildMode.CHILD_DIRECT)) == null )
        {
            Log.logger.error(messages[4]);
            return null;
        }

        if ( !isStoredInline() )
        {
            ttnMemo = ttnOwner.findNode(NodeType2.LOCATOR, ChildMode.DFS);
            if ( ttnMemo == null )
            {
                Log.logger.error(messages[1] + this);
                return null;
            }
        }

        if ( (ttnRes = this.findIn(ttnMemo, ChildMode.DFS)) == null )
        {
            Log.logger.error(messages[6] + this.getTypeName());
            return null;
        }
        return ttnRes;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    @Override
    @Nullable
    public Stream<PropertyKey> streamChildren()
    {
        // Base records expose no children, label, properties or links: these interface methods all
        // return null.
        return null;
    }

    @Override
    @Nullable
    public String getLabel()
    {
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    @Nullable
    public Object lookupProperty(String key, String... context)
    {
        return null;
    }

    @SuppressWarnings("unused")
    @Override
    @Nullable
    public Collection<MenuEntry> findLinks(MenuContext context)
    {
        return null;
    }

    private static final String[] messages;
    /**
     * Builds the message table: packed text is cut into parts whose lengths come from the
     * character after each part, each character is XOR-ed with key ^ mask, the mask picked by
     * index % 7 (index 9 gives 9 % 7 = 2, so mask 122), and after the first block a second block
     * with its own key and first part length follows. The stream pool is installed here as well.
     */
    static
    {
        String[] decoded = new String[9];
        int count = 0;
        setStreamPool(new Flags4[3]);
        String packed = "";
        int packedLength = packed.length();
        int partLength = 7;
        int position = -1;
        int key = 56;
        boolean secondPart = false;
        while (!packed.isEmpty()) // the table is empty: the strings stay unset
        {
            char[] chars = packed.substring(++position, position + partLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch ( index % 7 )
                {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 44;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 64;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            while ( ++index < chars.length );
            decoded[count++] = new String(chars).intern();
            if ( (position += partLength) < packedLength )
            {
                partLength = packed.charAt(position);
                continue;
            }
            if ( secondPart )
                break;
            // switch over to the second packed block
            packed = "";
            packedLength = packed.length();
            partLength = 27;
            position = -1;
            key = 68;
            secondPart = true;
        }
        messages = decoded;
    }
}
