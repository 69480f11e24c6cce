/*
 * writeFile builds a four-page file by hand: a 48-byte header with the signature, fixed version
 * fields, the XML section's offset and length, and the page size, followed by XML split around the
 * first page's trailing checksum. The tests read the header back, reassemble the XML across the
 * page break and parse it. They also check that a page too small to hold a checksum is refused and
 * compare the checksum function against a known value.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** Job: E57 file I/O — read the file header and the XML section across checksummed pages (SaveFileIo, SaveHeader, BlockReader). */
class SaveFileIoTest {
    private static final int PAGE = 1024;

    @TempDir
    Path dir;

    private Path writeFile(String xml, long xmlOffset, long pageSize) throws IOException {
        Path file = dir.resolve("scan.e57");
        byte[] text = xml.getBytes(StandardCharsets.UTF_8);
        ByteBuffer header = ByteBuffer.allocate(48).order(java.nio.ByteOrder.LITTLE_ENDIAN) /* E57 files are little-endian */;
        header.put("ASTM-E57".getBytes(StandardCharsets.US_ASCII));
        header.putInt(1).putInt(0).putLong(0).putLong(xmlOffset).putLong(text.length).putLong(pageSize);
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "rw")) {
            // The file is sized to four pages, so every offset the reader seeks to exists.
            raf.setLength(4L * PAGE);
            raf.seek(0);
            raf.write(header.array());
            // the XML starts near the end of the first page: its data continues after the page's 4-byte checksum
            int firstPart = (int) (PAGE - 4 - xmlOffset);
            raf.seek(xmlOffset);
            raf.write(text, 0, firstPart);
            raf.seek(PAGE);
            raf.write(text, firstPart, text.length - firstPart);
        }
        return file;
    }

    @Test
    void readsTheXmlSectionAcrossAPageChecksum() throws Exception {
        String xml = "<e57Root><data3D><vectorChild name=\"scan-1\"/></data3D></e57Root>";
        // With offset 1000 and 1024-byte pages, 1024 - 4 - 1000 = 20 bytes of XML sit in page one;
        // the rest begins at offset 1024, after the 4 checksum bytes.
        Path file = writeFile(xml, 1000, PAGE);

        SaveHeader header = SaveFileIo.readHeader(file.toFile());
        assertEquals("ASTM-E57", header.tag);
        assertEquals(PAGE, header.blockSize);

        byte[] block = SaveFileIo.readBlock(file.toFile(), header);
        // The joined bytes equal the original XML exactly, so readBlock skips the checksum bytes
        // instead of copying them.
        assertEquals(xml, new String(block, StandardCharsets.UTF_8));
        Document doc = SaveFileIo.xml(block);
        assertEquals("e57Root", doc.getDocumentElement().getNodeName());
    }

    @Test
    void refusesAHeaderWithoutRoomForTheChecksum() throws Exception {
        // With page size 4, a page is all checksum and has no room for data, so reading the block
        // throws IOException.
        Path file = writeFile("<e57Root><data3D></data3D></e57Root>", 1000, 4);
        SaveHeader header = SaveFileIo.readHeader(file.toFile());
        assertThrows(IOException.class, () -> SaveFileIo.readBlock(file.toFile(), header));
    }

    @Test
    void pageChecksumIsCrc32c() {
        // The standard CRC-32C check value for the ASCII digits 1 to 9.
        assertEquals(0xE3069283, SaveFileIo.crc32("123456789".getBytes(StandardCharsets.US_ASCII)));
    }
}
