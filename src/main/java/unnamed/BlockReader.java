package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the data of a file made of pages that each end with a 4-byte checksum (as E57 files are): reading
 * starts at a physical offset and skips the checksum at the end of every page, so that the bytes read are the
 * logical data only.
 */
class BlockReader implements AutoCloseable {
    private static final int CHECKSUM_SIZE = 4;

    private final RandomAccessFile file;
    private final long pageSize;

    /**
     * @param pageSize the physical size of a page, its checksum included
     */
    BlockReader(File file, long pageSize) throws IOException {
        // Each page needs at least one data byte; with 4 or fewer bytes the read loop would never
        // advance.
        if (pageSize <= CHECKSUM_SIZE) {
            throw new IOException("invalid page size " + pageSize);
        }
        this.file = new RandomAccessFile(file, "r");
        this.pageSize = pageSize;
    }

    /** Goes to a physical offset of the file. */
    void seek(long physicalOffset) throws IOException {
        file.seek(physicalOffset);
    }

    /** Fills the buffer with logical data from the current position on. */
    void read(byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            long pos = file.getFilePointer();
            // Offsets are physical. With 1024-byte pages, position 1030 is 6 bytes into the second
            // page, and 1014 data bytes remain there.
            long inPage = pos % pageSize;
            long dataLeft = pageSize - CHECKSUM_SIZE - inPage;
            // The position is at the checksum, so reading jumps to the start of the next page and
            // skips those 4 bytes.
            if (dataLeft <= 0) {
                file.seek(pos + (pageSize - inPage));
                continue;
            }
            int n = (int) Math.min(dataLeft, buffer.length - done);
            // Throws EOFException when the file ends before the buffer is full.
            file.readFully(buffer, done, n);
            done += n;
        }
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
