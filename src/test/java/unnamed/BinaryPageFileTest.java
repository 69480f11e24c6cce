/*
 * Writes a one-page file with a CRC32 checksum by hand and checks that BinaryPageFile.verifyAll
 * accepts it. PageFile maps every page index to that single file and returns -1 from
 * findChecksumOffset; its other overrides return empty or default values. pageCount and
 * checksumIndexed are set directly on the file before verification.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.Ray;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.function.Consumer;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BinaryPageFileTest {

	/** A page of one named section between the checksum tags, its checksum right after the end tag. */
	private static byte[] checkedPage() throws IOException {
		// Layout in memory: the magic number, an int, the checksum-begin tag with an int, the name
		// section, the checksum-end tag with a length field, and then the CRC.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(BinaryPageFile.MAGIC);
		out.writeInt(3);
		BinaryPageFile.writeTag(out, NodeType2.CHECKSUM_BEGIN);
		out.writeInt(0);
		BinaryPageFile.writeTag(out, NodeType2.NAME);
		NodeType2.writeString(out, "page", true);
		BinaryPageFile.writeTag(out, NodeType2.CHECKSUM_END);
		// Integer.BYTES is 4, the size of the int that the CRC is written as next.
		out.writeInt(Integer.BYTES);
		// This snapshot holds everything written so far. The CRC therefore covers the page.length
		// - 14 bytes from offset 14 through the length field, but not the CRC value itself.
		byte[] page = bytes.toByteArray();
		CRC32 crc = new CRC32();
		crc.update(page, 14, page.length - 14);
		// CRC32.getValue gives an unsigned 32-bit value in a long; the cast keeps its low 32 bits,
		// which writeInt stores big-endian.
		out.writeInt((int) crc.getValue());
		// The second toByteArray also holds the CRC that was appended after the first snapshot.
		return bytes.toByteArray();
	}

	@Test
	void verifyingAPageWithAMatchingChecksumSucceeds(@TempDir Path folder) throws IOException {
		File page = Files.write(folder.resolve("page.bin"), checkedPage()).toFile();
		BinaryPageFile<Object> file = new PageFile(page);
		file.pageCount = 1;
		file.checksumIndexed = true;
		assertTrue(file.verifyAll(false));
	}

	private static class PageFile extends BinaryPageFile<Object> {
		private final File page;

		PageFile(File page) {
			super(Object.class, true, FileFormat.FORMAT_POINT_CLOUD_DEFAULT);
			this.page = page;
		}

		@Override public File getPageFile(int pageIndex) { return page; }
		@Override protected long findChecksumOffset(boolean append, RandomAccessFile file) { return -1; }
		@Override public boolean isComplete() { return true; }
		@Override protected int getFormatVersion() { return 1; }
		@Override public Object getData() { return null; }
		@Override public void setData(Object gotData) { }
		@Override protected Ray getBounds() { return null; }
		@Override protected void setBounds(Ray bounds) { }
		@Override public Date getSurveyDate() { return getDate(); }
		@Override public boolean setSurveyDate(Date date) { return false; }
		@Override protected boolean readEntry(CountingDataInput stream, NodeType2 specific, int tagLength) { return false; }
		@Override protected long writeData(DataOutputStream stream, boolean doBuild) { return 0; }
		@Override protected long writeAll(DataOutputStream stream) { return 0; }
		@Override public long writeTo(DataOutputStream stream, Consumer<Float> listener) { return 0; }
		@Override protected void readBody(CountingDataInput stream) { }
		@Override public <C extends Sizer> Class<C> getDataClass() { return null; }
		@Override public boolean readFrom(DataInputStream stream) { return false; }
	}
}
