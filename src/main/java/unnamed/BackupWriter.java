package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes logical data into a file of checksummed pages (as E57 files are), from a physical offset on: the data
 * fills each page up to its last 4 bytes, which get the CRC-32C of the page's data once the page is written.
 */
class BackupWriter extends OutputStream {
    private static final int CHECKSUM_SIZE = 4;

    private final RandomAccessFile file;
    private final int pageSize;
    private long position;

    BackupWriter(File target, int pageSize, long physicalOffset) throws IOException {
        if (pageSize <= CHECKSUM_SIZE) {
            throw new IOException("invalid page size " + pageSize);
        }
        this.file = new RandomAccessFile(target, "rw");
        this.pageSize = pageSize;
        this.position = physicalOffset;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        int done = 0;
        while (done < length) {
            long inPage = position % pageSize;
            long room = pageSize - CHECKSUM_SIZE - inPage;
            if (room <= 0) {
                sealPage(position - inPage);
                position += pageSize - inPage;
                continue;
            }
            int n = (int) Math.min(room, length - done);
            file.seek(position);
            file.write(data, offset + done, n);
            position += n;
            done += n;
        }
    }

    /** Writes the checksum of the page that starts at the given physical offset. */
    private void sealPage(long pageStart) throws IOException {
        byte[] page = new byte[pageSize - CHECKSUM_SIZE];
        file.seek(pageStart);
        int read = file.read(page);
        if (read < page.length && read >= 0) {
            java.util.Arrays.fill(page, Math.max(read, 0), page.length, (byte) 0);
        }
        int crc = SaveFileIo.crc32(page);
        file.seek(pageStart + page.length);
        file.writeInt(crc);
    }

    @Override
    public void close() throws IOException {
        try {
            long inPage = position % pageSize;
            if (inPage > 0) {
                sealPage(position - inPage);
            }
        } finally {
            file.close();
        }
    }
}
