/*
 * Writes minimal E57 files by hand, each a 48-byte header followed by XML and padded to 1024
 * bytes, then opens them with E57File.open. It checks the file time, the handling of a file too
 * short to parse, and the bit-width helper.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job: open an E57 file for reading (E57File): its creation time, an unreadable file, packed field widths. */
class E57FileTest {
	@TempDir
	Path dir;

	/**
	 * As written here, the header holds the ASTM-E57 signature, two ints and four longs; one long
	 * is 48, where the XML starts right after the header, the next is the XML's UTF-8 byte count,
	 * and the last is 1024, the length the file is padded to.
	 */
	private File write(String xml) throws IOException {
		File file = dir.resolve("scans.e57").toFile();
		byte[] text = xml.getBytes(StandardCharsets.UTF_8);
		// The byte order comes from FileFormat, so the header is laid out the way the reader
		// decodes it.
		ByteBuffer header = ByteBuffer.allocate(48).order(FileFormat.byteOrder);
		header.put("ASTM-E57".getBytes(StandardCharsets.US_ASCII));
		header.putInt(1).putInt(0).putLong(0).putLong(48).putLong(text.length).putLong(1024);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.write(header.array());
			raf.write(text);
			raf.setLength(1024);
		}
		return file;
	}

	@Test
	void fileTimeIsItsGpsCreationTimeElseItsLastChange() throws Exception {
		E57File clock = E57File.open(write("<e57Root><creationDateTime><dateTimeValue>1000.5</dateTimeValue>"
				+ "</creationDateTime><data3D/></e57Root>"), true);
		// 315964800 is the offset in seconds between the Unix and GPS epochs, so 1000.5 GPS
		// seconds becomes (315964800 + 1000) × 1000 + 500 milliseconds since the Unix epoch.
		assertEquals((315964800L + 1000) * 1000 + 500, clock.now());

		File plain = write("<e57Root><data3D/></e57Root>");
		// Without a creationDateTime element, the time falls back to the file's own last-modified
		// time.
		assertEquals(plain.lastModified(), E57File.open(plain, true).now());
	}

	@Test
	void anUnreadableFileListsNoScans() throws Exception {
		File broken = dir.resolve("broken.e57").toFile();
		java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
		E57File clock = E57File.open(broken, true);
		// A three-byte file holds no valid header; open still returns an object, and lookups give
		// null and an empty record list instead of throwing.
		assertNull(clock.find(""));
		assertEquals(0, clock.records().size());
	}

	@Test
	void bitWidthCoversTheWholeRange() {
		// Equal bounds need 0 bits; 0..255 spans 256 values and needs 8 bits; -1..255 spans 257
		// values and needs 9.
		assertEquals(0, E57File.bitsBetween(5, 5));
		assertEquals(8, E57File.bitsBetween(0, 255));
		assertEquals(9, E57File.bitsBetween(-1, 255));
	}
}
