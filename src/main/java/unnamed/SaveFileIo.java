/*
 * Reads and rewrites a block-structured save file: readHeader parses the first 48 bytes into a
 * SaveHeader, and readBlock validates that header and reads the data section through a BlockReader
 * built with the header's block size. The xml method turns such bytes into a DOM document. The
 * file is a run of blocks, each followed by a 4-byte checksum, and offsetFor and adjustOffset
 * convert offsets across that layout. updateChecksum copies the header into the first block and
 * rewrites that block's CRC, using the table built once from MAGIC_SEED.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

class SaveFileIo {

    /**
     * Parse errors are logged and produce null, so callers must check the result.
     */
    static Document xml(byte[] xml) {
        InputStream inputStream = new ByteArrayInputStream(xml);
        Document document = null;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

        try {
            // Never resolve external entities or external DTDs.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(inputStream);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.logger.error(Log.describe(e));
        }

        return document;
    }

    /** Same as {@link #xml(byte[])}: the XML section as a document, none when it cannot be parsed. */
    static Document parseXml(byte[] xml) {
        return xml(xml);
    }

    static SaveHeader readHeader(File file) throws IOException, FileNotFoundException {
        byte[] headerBytes = new byte[48];
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            fileInputStream.read(headerBytes);
            return new SaveHeader(headerBytes);
        }
    }

    /**
     * These checks keep the later int cast and array allocation in range: a negative offset or
     * size, a size over Integer.MAX_VALUE, or a size larger than the whole file is rejected before
     * any byte is read.
     */
    static byte[] readBlock(File file, SaveHeader header) throws IOException, FileNotFoundException {
        checkBlockSize(header);
        if (header.dataOffset < 0L || header.dataSize < 0L || header.dataSize > Integer.MAX_VALUE
                || header.dataSize > file.length()) {
            throw new IOException("Invalid data block in save file header");
        }
        return readBlock(file, header, header.dataOffset, (int) header.dataSize);
    }

    /**
     * try-with-resources closes the block reader before the filled array is returned.
     */
    private static byte[] readBlock(File file, SaveHeader header, long offset, int length) throws IOException, FileNotFoundException {
        byte[] block = new byte[length];
        try (BlockReader blockReader = new BlockReader(file, header.blockSize)) {
            blockReader.seek(offset);
            blockReader.read(block);
        }
        return block;
    }

    // Maps a logical offset to a file offset when every block is followed by a 4-byte checksum.
    public static long offsetFor(long rawOffset, long blockSize) {
        long adjustedBlockSize = blockSize + 4L;
        long blockNumber = rawOffset / blockSize;
        long withinBlockOffset = rawOffset - blockNumber * blockSize;
        long baseOffset = blockNumber * adjustedBlockSize;
        return baseOffset + withinBlockOffset;
    }

    // Converts a file offset to a logical one, adds baseOffset and maps the result back to a file offset.
    public static long adjustOffset(long rawOffset, long baseOffset, int blockSize) {
        long adjustedBlockSize = (long) (blockSize - 4);
        long intermediateOffset = rawOffset / (long) blockSize;
        long adjustedOffset = intermediateOffset * adjustedBlockSize + (rawOffset - intermediateOffset * (long) blockSize);
        return offsetFor(baseOffset + adjustedOffset, adjustedBlockSize);
    }

    private static final int MAGIC_SEED = 517762881;
    private static final int CHECKSUM_SIZE = 4;
    static final int[] crcTable = buildCrcTable(MAGIC_SEED);

    /**
     * Builds a table that works from the most significant bit: entry n puts n in the top byte and
     * shifts it left eight times, XORing in poly each time a 1 bit leaves the top.
     */
    static int[] buildCrcTable(int poly) {
        int[] crcTable = new int[256];

        for (int byteIndex = 0; byteIndex < 256; ++byteIndex) {
            int crc = byteIndex << 24;

            for (int bitIndex = 0; bitIndex < 8; ++bitIndex) {
                boolean highBit = (crc & -2147483648) != 0;
                crc <<= 1;
                if (highBit) {
                    crc ^= poly;
                }
            }

            crcTable[byteIndex] = crc;
        }

        return crcTable;
    }

    static int crc32(byte[] data) {
        return crc32(data, crcTable);
    }

    /**
     * Each byte is bit-reversed before it enters the top of the register, so the table processes
     * data least significant bit first; the final register is then reversed and inverted. The
     * arithmetic shift plus the mask with 255 picks the register's top byte.
     */
    static int crc32(byte[] data, int[] crcTable) {
        int crc = -1;

        for (byte b : data) {
            crc ^= reverseByte(b) << 24;
            crc = crc << 8 ^ crcTable[crc >> 24 & 255];
        }

        return ~reverseBits(crc);
    }

    /**
     * Mirrors the eight bits, so 0x01 becomes 0x80 (-128 as a byte) and 0x0F becomes 0xF0.
     */
    static byte reverseByte(byte b) {
        byte reversed = 0;

        for (int i = 0; i < 8; ++i) {
            if ((b & 1 << i) != 0) {
                reversed = (byte) (reversed | 128 >>> i);
            }
        }

        return reversed;
    }

    /**
     * The same mirroring over 32 bits: bit i moves to bit 31 - i.
     */
    static int reverseBits(int value) {
        int reversed = 0;

        for (int i = 0; i < 32; ++i) {
            if ((value & 1 << i) != 0) {
                reversed |= Integer.MIN_VALUE >>> i;
            }
        }

        return reversed;
    }

    private static final String writeMode = decode("");

    // Writes the header over the start of the first block and recomputes that block's trailing checksum.
    public static void updateChecksum(File file, SaveHeader header) throws IOException {
        checkBlockSize(header);
        try (RandomAccessFile raf = new RandomAccessFile(file, writeMode)) {
            raf.seek(0L);
            // The first block's data part leaves out its 4 checksum bytes, and it must hold at
            // least the 48 header bytes for the copy below to fit.
            byte[] data = new byte[header.blockSize - 4];
            raf.read(data);
            raf.seek(0L);
            byte[] headerBytes = header.toBytes();

            for (int i = 0; i < headerBytes.length; ++i) {
                data[i] = headerBytes[i];
            }

            raf.write(data);
            int crc = crc32(data);
            // writeByte keeps only the low 8 bits of its argument, so these four calls store the
            // CRC big-endian, just after the data part, where offsetFor puts the checksum.
            raf.writeByte(crc >> 24);
            raf.writeByte(crc >> 16);
            raf.writeByte(crc >> 8);
            raf.writeByte(crc >> 0);
        }
    }

    /**
     * A block size of 4 or less is refused because the data part, blockSize - 4, would be empty or
     * negative, and the offset helpers divide by these sizes.
     */
    private static void checkBlockSize(SaveHeader header) throws IOException {
        if (header.blockSize <= CHECKSUM_SIZE) {
            throw new IOException("Invalid block size in save file header");
        }
    }

    // String constants are stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 85;
                    break;
                case 4:
                    key = 119;
                    break;
                case 5:
                    key = 60;
                    break;
                default:
                    key = 117;
                    break;
            }
            // Each char is XORed with 68 ^ key, with key picked by i % 7; applying the same pass
            // again restores the input.
            chars[i] = (char) (chars[i] ^ (68 ^ key));
        }
        return new String(chars).intern();
    }

}
