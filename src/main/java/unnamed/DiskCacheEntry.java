/*
 * Represents one cache node whose data lives in a file named after its key, and whose state is
 * held either as a live object or as deflate-compressed serialized bytes. setState stores a
 * pending object. compressState turns it into bytes. takeOrLoadState hands back the pending object
 * if there is one, otherwise it inflates the bytes, and otherwise it builds an empty state.
 * Exclusive use goes through the inUse flag: acquire waits for it and tryAcquire fails fast, and
 * both return a CacheHandle. The copy and append methods write the cache files into a shared
 * output and record each one as a "key offset size" manifest line, and appendWithCounter walks the
 * child entries recursively.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

public class DiskCacheEntry extends BaseCache {

    public DiskCacheEntry(@NotNull CacheSlot slot) {
        // Builds an entry without a bounding box.
        this(null, slot);
    }

    protected DiskCacheEntry(@Nullable BoundingBox2 at, @NotNull CacheSlot slot) {
        super(at, slot);
    }

    public static DiskCacheEntry create() {
        return new DiskCacheEntry((CacheSlot)null);
    }

    /**
     * acquire and tryAcquire flip this from false to true atomically; neither of them sets it
     * back.
     */
    AtomicBoolean inUse = new AtomicBoolean();
    static final private int MAX_SLOTS = 7;
    private Path directory;
    private CacheState pendingState;
    private byte[] serializedState;

    public File getFile() {
        // Depends on setDirectory having been called; with a null directory the resolve call
        // throws NullPointerException.
        return directory.resolve(getKey() + FileType.CACHE.extension()).toFile();
    }

    private int useCount = 0;
    public int getUseCount() {
        return useCount;
    }
    /**
     * Starts at construction time and is refreshed by touch and setState.
     */
    private double lastUsedMillis = System.currentTimeMillis();
    private static final String[] labels = unpackLabels();

    private static String[] unpackLabels() {
        String[] result = new String[4];
        // unpackInto returns the next free index, so the second call fills result from where the
        // first one stopped.
        int count = unpackInto(result, 0, "", 13, 45);
        unpackInto(result, count, "", 5, 49);
        return result;
    }

    // Each chunk of the packed string is preceded by a char holding its length; the first length is given.
    private static int unpackInto(String[] out, int count, String packed, int firstLength, int key) {
        int length = packed.length();
        int chunkLength = firstLength;
        // pos starts at -1 so the pos++ on the first pass reads from index 0. On later passes the
        // same pos++ steps over the length char just read. With firstLength 3, chars 0 to 2 form
        // the first string, char 3 gives the next length n, and chars 4 to 3+n form the next
        // string.
        int pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            out[count++] = decode(packed.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
        return count;
    }

    // Reverses the XOR encoding applied to the class's string constants.
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 11;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public double getLastUsedMillis() {
        return lastUsedMillis;
    }

    public synchronized CacheState takeOrLoadState() {
        // The pending state is cleared as it is taken, so a given object is handed out only once.
        // serializedState is kept, so it can be inflated again on a later call.
        CacheState cacheState = pendingState;
        pendingState = null;
        if (cacheState != null) {
            return cacheState;
        }
        if (serializedState != null) {
            try {
                // The InflaterInputStream reverses the DeflaterOutputStream used in compressState.
                ObjectInputStream objectInputStream = new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(serializedState)));
                Object o = objectInputStream.readObject();
                if (o instanceof CacheState) {
                    cacheState = (CacheState) o;
                    return cacheState;
                }
            }
            catch (ClassNotFoundException | IOException e) {
                Log.log.error(labels[3]);
                Log.log.error(Log.stackTrace(e));
            }
        }
        // This point is reached when nothing is stored, when reading fails, or when the object
        // read is not a CacheState. The fresh state is sized as the cube of the side length, so a
        // side of 16 gives 4096.
        int sideLength = getSideLength();
        cacheState = new CacheState(sideLength * sideLength * sideLength);
        return cacheState;
    }

    @Override
    public String toString() {
        String key = getKey();
        return labels[2] + key;
    }

    /**
     * Spins with 1 ms sleeps until the flag can be claimed, and passes an interruption during a
     * sleep on to the caller.
     */
    public CacheHandle acquire() throws InterruptedException {
        while (true) {
            if (inUse.compareAndSet(false, true)) {
                return new CacheHandle(this);
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw e;
            }
        }
    }

    /**
     * Non-blocking version of acquire: a single attempt, then CacheBusyException.
     */
    public CacheHandle tryAcquire() throws CacheBusyException {
        if (inUse.compareAndSet(false, true)) {
            return new CacheHandle(this);
        }
        throw new CacheBusyException();
    }

    public CacheSlot getOrCreateSlot(byte coordinateIndex) {
        // The check and the replacement run under the node's lock, so concurrent callers cannot
        // both install a new slot for the same index.
        synchronized (getNode().lock) {
            if (!(getNode().getChild(coordinateIndex).getCache() instanceof DiskCacheEntry)) {
                CacheSlot cacheSlot = getSlotFactory().create(getNode().childKey(coordinateIndex));
                getNode().setChild(cacheSlot, coordinateIndex);
            }
            return getNode().getChild(coordinateIndex);
        }
    }

    /**
     * Synchronized so that concurrent additions to the inherited totals are not lost.
     */
    public synchronized void addCounts(int useCount, int dataSize) {
        totalUses += useCount;
        totalBytes += dataSize;
    }

    public long copyFileTo(StringBuilder manifest, OutputStream out, long offset, String separator, String baseFileName, StatsRecorder statsRecorder) {
        final File file = getFile();
        // The length is read before the existence check, and File.length gives 0 for a missing
        // file. The size is returned whether or not the copy succeeds, which lets the caller
        // advance its offset by it.
        final int fileSize = (int)file.length();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                long startTime = System.currentTimeMillis();
                IOUtils.copy(in, out);
                statsRecorder.record(System.currentTimeMillis() - startTime, fileSize);
                // A manifest line is written only after a successful copy; an IOException skips it
                // and is only logged.
                manifest.append(getKey() + " " + offset + " " + fileSize + "\n");
            }
            catch (FileNotFoundException e) {
                Log.log.debug(Log.stackTrace(e));
            }
            catch (IOException e) {
                Log.log.debug(Log.stackTrace(e));
            }
        }
        return fileSize;
    }

    public static void appendFileTo(FileOutputStream fos, String storeName, String baseFileName, int positionX, int positionY, ChunkNamingScheme namingScheme, int x, String y) {
        String outputName = BaseCache.fileNameFor(x, y, namingScheme, positionX, positionY, false);
        String liveFileName;
        try {
            liveFileName = storeName + y + baseFileName;
            FileInputStream fromStream = new FileInputStream(liveFileName);
            int liveLength = fromStream.available();
            new BufferedInputStream(fromStream);
            File destDirFile = new File(storeName + labels[0]);
            if (!destDirFile.exists() || !destDirFile.isDirectory()) {
                new File(storeName + labels[1]).mkdirs();
            }
            String toFileName = storeName + labels[1] + outputName + baseFileName;
            File toFile = new File(toFileName);
            // Opened in append mode, so several cache files can share one destination file.
            FileOutputStream to = new FileOutputStream(toFile, true);
            try {
                if (!toFile.exists()) {
                    toFile.createNewFile();
                }
            }
            catch (FileNotFoundException e) {
                throw e;
            }
            // The destination's length before copying is the offset at which this file's bytes
            // start; it is written to the manifest with the source length.
            long toStart = toFile.length();
            IOUtils.copy(fromStream, to);
            to.close();
            fos.write((y + " " + toStart + " " + liveLength + "\n").getBytes());
            fos.flush();

        }
        catch (FileNotFoundException e) {
            Log.log.debug(Log.stackTrace(e));
        }
        catch (IOException e) {
            Log.log.debug(Log.stackTrace(e));
        }
    }

    public int appendWithCounter(FileOutputStream manifestIos, String baseRoot, String baseFileName, int positionX, int positionY, ChunkNamingScheme namingScheme, int counter) {
        // Pre-order traversal: this entry's own file is appended before its children. Every child
        // is cast to DiskCacheEntry.
        appendFileTo(manifestIos, baseRoot, baseFileName, positionX, positionY, namingScheme, getLevel(), getKey());
        final Collector collector = new Collector(counter);
        // Each child gets the collector's value after the increment, and the value that child
        // returns replaces it. The number therefore runs through the whole subtree, and the final
        // value is returned.
        forEachChild(result -> {
            collector.increment();
            int newCount = ((DiskCacheEntry)result).appendWithCounter(manifestIos, baseRoot, baseFileName, positionX, positionY, namingScheme, collector.get());
            collector.set(newCount);
        });
        return collector.get();
    }

    public void setDirectory(Path directory) {
        this.directory = directory;
    }

    public void touch() {
        lastUsedMillis = System.currentTimeMillis();
        useCount += 1;
    }

    /**
     * Only keeps the object in memory and returns 0; it becomes bytes only when compressState
     * runs. A new call replaces an earlier pending object but leaves serializedState alone until
     * the next compression.
     */
    public synchronized int setState(CacheState state) throws IOException {
        lastUsedMillis = System.currentTimeMillis();
        useCount += 1;
        pendingState = state;
        return 0;
    }

    public synchronized int compressState() throws IOException {
        if (pendingState == null) {
            return 0;
        }
        // Determine uncompressed size
        int uncompressedSize = pendingState.size();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(new DeflaterOutputStream(baos));
        out.writeObject(pendingState);
        // The stream must be closed before toByteArray so the deflater finishes its output and the
        // bytes form a complete stream.
        out.close();
        serializedState = baos.toByteArray();
        pendingState = null;
        // Returns the bytes saved, which is the reported size minus the compressed length; this
        // can be negative. Because pendingState is now null, the next takeOrLoadState inflates
        // from the bytes.
        return uncompressedSize - serializedState.length;
    }

    public static DiskCacheEntry fromSlot(@NotNull CacheSlot slot) {
        // Throws ClassCastException if the slot holds a different kind of cache.
        return (DiskCacheEntry) slot.getCache();
    }
}
