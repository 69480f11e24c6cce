package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An E57 point-cloud file opened for reading: its XML section, the scans it lists (the {@code vectorChild} elements
 * of {@code data3D}), the description of one scan ({@link XmlShape}), the time the file was made and, when the binary
 * section is expected too, the point records of all scans. Also reads the numbers of the XML section.
 */
public class E57File {

	/** Seconds from the Unix epoch to the GPS epoch (1980-01-06), in which E57 dates are given. */
	private static final long GPS_EPOCH_SECONDS = 315964800L;

	private static String tag;

	private final File file;
	private final boolean expectBinary;
	private final ArchiveReader archive;
	private final Document xml;
	private final List<Element> scans = new ArrayList<>();

	private E57File(File file, boolean expectBinary, Document xml) {
		this.file = file;
		this.expectBinary = expectBinary;
		this.archive = new ArchiveReader(file, expectBinary);
		this.xml = xml;
		// Only element children of the first data3D count as scans. With no XML or no data3D the
		// list stays empty.
		Node data3D = xml == null ? null : xml.getElementsByTagName("data3D").item(0);
		for (Node child = data3D == null ? null : data3D.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element element) {
				scans.add(element);
			}
		}
	}

	/** Opens the file; a file that can't be read is logged and lists no scans. */
	public static E57File open(File file, boolean expectBinary) {
		Document xml = null;
		try {
			SaveHeader header = SaveFileIo.readHeader(file);
			xml = SaveFileIo.xml(SaveFileIo.readBlock(file, header));
		} catch (IOException e) {
			Log.logger.error(file + ": " + e.getMessage());
		}
		return new E57File(file, expectBinary, xml);
	}

	/** The tag of the running reader; none unless set. */
	public static String getTag() {
		return tag;
	}

	/**
	 * The scan whose name or guid is the key, or whose position in the file is (0 the first); the first scan for an
	 * empty key.
	 *
	 * @return its description, or null when the file has no such scan or it can't be read
	 */
	public XmlShape find(String key) {
		for (int i = 0; i < scans.size(); i++) {
			Element scan = scans.get(i);
			String name = text(scan, "name");
			String guid = text(scan, "guid");
			// Scans are tried in file order and the first match wins, so a scan named "1" at
			// position 0 is found before the scan at position 1.
			if (key == null || key.isEmpty() || key.equals(name) || key.equals(guid) || key.equals(String.valueOf(i))) {
				return describe(scan, name, guid);
			}
		}
		return null;
	}

	private XmlShape describe(Element scan, String name, String guid) {
		try {
			return new XmlShape(archive, scan, scan, name, guid);
		} catch (IOException e) {
			Log.logger.error(file + ", " + name + ": " + e.getMessage());
			return null;
		}
	}

	/** When the file was made (its creationDateTime, GPS time), in milliseconds; else when it was last changed. */
	public long now() {
		Node created = xml == null ? null : xml.getElementsByTagName("creationDateTime").item(0);
		if (created instanceof Element element) {
			String seconds = text(element, "dateTimeValue");
			if (!seconds.isEmpty()) {
				// dateTimeValue is in GPS seconds. For example, 1000000000.5 gives (1000000000.5 +
				// 315964800) × 1000 = 1315964800500 ms since the Unix epoch.
				return Math.round((parse(seconds, "creationDateTime", false).doubleValue() + GPS_EPOCH_SECONDS) * 1000);
			}
		}
		// Also used when the date element is missing or empty. File.lastModified gives 0 for a
		// file that can't be found.
		return file.lastModified();
	}

	/**
	 * The point records of all scans, in file order; none when only the XML section is expected. A scan that can't be
	 * read is logged, and the records read before it are returned.
	 */
	public List<Record4> records() {
		List<Record4> records = new ArrayList<>();
		if (!expectBinary) {
			return records;
		}
		for (Element scan : scans) {
			// A scan whose description can't be made is skipped, while a read failure below stops
			// at that scan.
			XmlShape shape = describe(scan, text(scan, "name"), text(scan, "guid"));
			if (shape == null) {
				continue;
			}
			try {
				Matrix2 table = shape.build(null).read();
				for (int n = 0; n < table.pointCount; n++) {
					Record4 record = new Record4(shape);
					for (int i = 0; i < record.values.length; i++) {
						record.values[i] = table.valueAt(n, i);
					}
					records.add(record);
				}
			} catch (IOException e) {
				Log.logger.error(file + ", " + shape.getName() + ": " + e.getMessage());
				// Stops at the first read failure: the earlier scans' records stay, and none of
				// this scan's are added.
				break;
			}
		}
		return records;
	}

	/** Reads the number of an element's text; see {@link ArchiveReader#readDouble}. */
	public static Number parse(String text, String name, boolean strict) {
		return ArchiveReader.readDouble(text, name, strict);
	}

	/** The number of bits an integer field between the minimum and maximum (both included) is packed in. */
	public static int bitsBetween(long minimum, long maximum) {
		// The width of the span between the bounds: 0..255 needs 8 bits, 0..256 needs 9, and equal
		// bounds need 0.
		return 64 - Long.numberOfLeadingZeros(maximum - minimum);
	}

	private static String text(Element parent, String child) {
		// The first descendant of that name in document order, not only a direct child; "" when
		// there is none.
		Node node = parent.getElementsByTagName(child).item(0);
		return node == null ? "" : node.getTextContent().trim();
	}
}
