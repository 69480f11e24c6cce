package unnamed;

import annotations.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

// A reusable block of point bytes on its way from a source to the index: the crawler fills it from an entry and
// queues it, the index writer copies it into the sorting buffer of the node it belongs to and hands it back.
public class CacheBlock
{
    String name;
    final ByteBuffer data;
    final int capacity;
    // log when the writer takes the block / when its entry is done
    boolean verbose;
    boolean traced;
    @Nullable
    Node8 owner;
    private int offset;

    public CacheBlock(final String name, final ByteBuffer data, final int capacity)
    {
        this.name = name;
        this.data = data;
        this.capacity = capacity;
    }

    public void reset()
    {
        // Clearing sets the limit back to the buffer's full size, so getLength counts the whole
        // buffer until the filler sets the limit.
        data.clear();
        name = "";
        verbose = false;
        traced = false;
        owner = null;
        offset = 0;
    }

    // bytes already copied out of the block
    public int getOffset()
    {
        return offset;
    }

    // bytes the block holds
    public int getLength()
    {
        // The limit marks the end of the data, so the filler must set it, for example by flip,
        // before the block is written.
        return data.limit();
    }

    public int getCapacity()
    {
        return capacity;
    }

    // copies the block's remaining bytes into its node's sorting buffer; returns the bytes copied
    public int write(final Map<Node8, SortableBuffer> buffers, final byte[] scratch)
    {
        // A block with no owner copies nothing.
        if(owner == null)
            return 0;
        // One sorting buffer per node, made on the node's first block.
        final SortableBuffer buffer = buffers.computeIfAbsent(owner, SortableBuffer::new);
        int copied = 0;
        // Starts after the bytes already copied, so writing the same block again copies nothing
        // more.
        data.position(offset);
        while(data.hasRemaining()) {
            // At most scratch.length bytes per pass; an empty scratch would never finish.
            final int n = Math.min(scratch.length, data.remaining());
            data.get(scratch, 0, n);
            buffer.write(scratch, 0, n);
            copied += n;
        }
        offset += copied;
        return copied;
    }

    // hands a node's sorted bytes over to the node, to be stored in its file, and empties the buffer
    public static void load(final Node8 owner, @Nullable final ProgressTracker tracker, final SortableBuffer buffer) throws IOException
    {
        // The bytes are taken before the buffer is emptied.
        owner.addPending(buffer.toByteArray());
        buffer.reset();
        // The tracker is optional; String.valueOf shows a null name as "null".
        if(tracker != null)
            tracker.setSecondLabel(String.valueOf(owner.getName()));
    }
}
