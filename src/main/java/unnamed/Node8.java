package unnamed;

import annotations.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

// A node of the octree index being built. Sorted point bytes that do not fit in memory wait in the node's queue
// (CacheBlock.load) until the crawler stores them: load() appends them to the node's file. While it does so the
// node is held (openHandle), so one node is stored by one thread at a time.
public class Node8 extends CachedShape implements StreamOwner
{
    // set while a handle is open on the node
    final AtomicBoolean active = new AtomicBoolean(false);

    private final Queue<byte[]> pending = new ConcurrentLinkedQueue<>();
    /**
     * Written by addPending on any thread and read through lastUpdateTime, so volatile keeps the
     * read current; the value is epoch milliseconds held as a double.
     */
    private volatile double lastUpdate = 0;
    private long storedBytes = 0;

    protected Node8(final BoundingBox2 box)
    {
        super(box);
    }

    public Node8(final Node8 parent)
    {
        super(parent);
    }

    @NotNull
    public static Node8 create()
    {
        return new Node8(new BoundingBox2());
    }

    public void setPath(final Path path)
    {
        setFile(path);
    }

    // point count of the node and its descendants
    public long getSize()
    {
        return getTotalSize();
    }

    // a 64-bit hash of the node's name (its place in the tree), written to the offset table
    public long getHash()
    {
        // 64-bit FNV-1a offset basis and prime; each 16-bit char is folded in whole, and a null
        // name hashes as the text "null".
        long hash = 0xcbf29ce484222325L;
        for(char c : String.valueOf(getName()).toCharArray()) {
            hash ^= c;
            hash *= 0x100000001b3L;
        }
        return hash;
    }

    // queues bytes to be stored in the node's file
    public void addPending(final byte[] bytes)
    {
        // Empty chunks are dropped, so they neither count in pendingCount nor move lastUpdate.
        if(bytes.length == 0)
            return;
        pending.add(bytes);
        lastUpdate = System.currentTimeMillis();
    }

    public long getStoredBytes()
    {
        return storedBytes;
    }

    @Override
    public StreamHandle openHandle() throws StreamException
    {
        // Only one caller can flip the flag; a second open while held throws instead of waiting.
        if(!active.compareAndSet(false, true))
            throw new StreamException(String.valueOf(getName()));
        return new ScopeLock(this);
    }

    @Override
    public int pendingCount()
    {
        return pending.size();
    }

    @Override
    public double lastUpdateTime()
    {
        return lastUpdate;
    }

    @Override
    public int load() throws IOException
    {
        final Path file = getFile();
        // With no file set nothing is polled, so the queued chunks stay pending.
        if(file == null)
            throw new StreamException(String.valueOf(getName()));
        if(file.getParent() != null)
            Files.createDirectories(file.getParent());
        int bytes = 0;
        // Drains in queue order, including chunks added by other threads while the loop runs; each
        // chunk is one append that creates the file if needed.
        for(byte[] chunk; (chunk = pending.poll()) != null; ) {
            Files.write(file, chunk, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            bytes += chunk.length;
        }
        // Counted only after the queue is empty, so an IOException leaves this call's bytes out of
        // storedBytes.
        storedBytes += bytes;
        return bytes;
    }
}
